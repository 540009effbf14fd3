/*
 * Shows the session's game event page in a WebView inside a window shrunk to look like a centred
 * dialog, and turns messages from the page's JavaScript into native actions. onCreate runs these
 * steps in order: inflate the layout, find the views, configure the WebView and its bridge, load
 * the event URL, resize the window and log a show event. The bridge callback runs a handler for
 * each numeric action code: close the page, send the token back to the page, show the share
 * dialog, or open BingoWebActivity. SSL errors that arrive while one error dialog is open are
 * queued, and that dialog's answer applies to all of them.
 */
package com.quaviro.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.quaviro.sdk.inner.bean.Account;
import com.quaviro.sdk.inner.bean.GameEvent;
import com.quaviro.sdk.inner.bean.ShareInfo;
import com.quaviro.sdk.inner.callback.ResultCallback;
import com.quaviro.sdk.inner.callback.JsBridge;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.inner.util.AccountUtil;
import com.quaviro.sdk.inner.util.BaseParamsUtil;
import com.quaviro.sdk.inner.util.DialogManager;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.inner.util.SdkUtils;
import com.quaviro.sdk.inner.util.ToastUtil;
import com.quaviro.sdk.inner.util.ViewUtils;
import com.quaviro.sdk.log.EventLog;
import com.quaviro.sdk.view.BaseDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *游戏内的活动页
 */
public class BingoGameEventActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in initViews and set back to null in onDestroy once destroyed.
     */
    private WebView webView;
    private JsBridge jsBridge;
    private BaseDialog sslDialog;
    private GameEvent gameEvent;
    /**
     * SSL handlers waiting for the user's answer; the error dialog's callback proceeds or cancels
     * every one of them and then empties the list.
     */
    private final List<SslErrorHandler> sslErrorHandlers = new ArrayList<>();

    private void initViews() {
        webView = findViewById(ResourceManager.getId(this, "bingo_game_webview"));
        findViewById(ResourceManager.getId(this, "layout_bingo_game_event_close")).setOnClickListener(this);
    }

    /**
     * Sizes the window from the screen size. Portrait on a 1080x1920 screen gives width 972 (90%)
     * and height 1536 (80%); landscape uses 80% of both sides. A touch outside the window finishes
     * the activity.
     */
    private void setDialogWindowSize() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics(); //获取屏幕参数
        int height;
        int width;
        if (ViewUtils.isLandscape(this)) {
            height = (int) (displayMetrics.heightPixels * 0.8);
            width = (int) (displayMetrics.widthPixels * 0.8);
        } else {
            height = (int) (displayMetrics.heightPixels * 0.8);
            width = (int) (displayMetrics.widthPixels * 0.9);
        }
        lp.height = height;
        lp.width = width;
        getWindow().setAttributes(lp);
        setFinishOnTouchOutside(true);
    }

    /**
     * Expects JSON such as {"url":"...","orientation":2}. Orientation 2 becomes
     * SCREEN_ORIENTATION_SENSOR_LANDSCAPE (6), and any other positive value is passed on
     * unchanged, so 1 stays portrait. A missing value or one of zero or below adds no extra, and
     * BingoWebActivity keeps its own default.
     */
    private void openWebPage(String data) {
        try {
            JSONObject dataJson = new JSONObject(data);
            //需要加载的url;
            String url = dataJson.optString("url");
            //运行在横屏还是竖屏, 1:竖屏  2:横屏   SCREEN_ORIENTATION_PORTRAIT = 1  ,SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6
            int screenOrientation = dataJson.optInt("orientation", -1);
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(BingoGameEventActivity.this, BingoWebActivity.class);
                intent.putExtra("url", url);
                if (screenOrientation > 0) {
                    intent.putExtra("orientation", (screenOrientation == 2) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : screenOrientation);
                }
                startActivity(intent);
            } else {
                ToastUtil.showShortToast(BingoGameEventActivity.this, "url is empty");
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed; nothing opens and no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * Builds a ShareInfo from the page's JSON with Gson. Incomplete data only shows a toast, and
     * the share dialog is not opened.
     */
    private void shareFromJs(String data) {
        Gson gson = new Gson();
        ShareInfo shareInfo = gson.fromJson(data, ShareInfo.class);
        //校验数据是否完整
        if (shareInfo.isValid()) {
            DialogManager.getInstance().showShareDialog(this, shareInfo);
        } else {
            ToastUtil.showShortToast(this, "分享信息不完整");
        }
    }

    /**
     * Logs the "showGameActivity" event with the base params plus userId, which is "be-null" when
     * there is no current account. If the put fails, the event is still logged without userId.
     */
    private void logShowGameEvent() {
        JSONObject props = BaseParamsUtil.getBaseParams(this);
        Account currentAccount = AccountUtil.getCurrentAccount(this);
        try {
            props.put("userId", currentAccount != null ? currentAccount.getUid() : "be-null");
        } catch (JSONException e) {
        }
        EventLog.newInstance().log(this, "showGameActivity", props);
    }


    /**
     * Answers the page's token request (action 15) by sending action code 1 with the base params
     * plus the current login token as a JSON string.
     */
    private void sendTokenToJs() {
        JSONObject props = BaseParamsUtil.getBaseParams(this);
        String token = SessionManager.getInstance().getLoginToken();
        try {
            props.put("token", token);
        } catch (JSONException e) {
        }
        jsBridge.sendToJs(1, props.toString());
    }

    /**
     * Creates the bridge and both clients before loadUrl, so the page can call the bridge and its
     * errors are handled from the first request.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setSupportZoom(true);
        settings.setSaveFormData(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // Pages loaded over https may not pull in http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        String geolocationPath = getDir("geolocation", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(geolocationPath);
        jsBridge = new JsBridge(webView);
        // Action codes other than 1, 15, 28 and 16 are ignored.
        JsBridge.JsBridgeCallback callback = new JsBridge.JsBridgeCallback() {
            @Override
            public void onAction(int action, String data) {
                // 1:关闭页面  15:获取token  28:分享  16:打开网页
                if (action == 1) {
                    finish();
                } else if (action == 15) {
                    sendTokenToJs();
                } else if (action == 28) {
                    shareFromJs(data);
                } else if (action == 16) {
                    openWebPage(data);
                }
            }
        };
        jsBridge.setCallback(callback);
        // The page reaches the bridge as the JavaScript object "android".
        webView.addJavascriptInterface(jsBridge, "android");
        // The two shouldOverrideUrlLoading overloads share one rule. http and https stay in this
        // WebView (return false). Any other scheme is parsed as an intent URI, marked browsable,
        // and has its component and selector cleared, so only an app that resolves the intent
        // implicitly receives it. They return true even when parsing or launching fails, so the
        // WebView never tries to load that scheme itself.
        webView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                //获取url的模块,如果是http/https,则用WebView直接加载;其它模块,则使用系统替换加载
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    return false;
                } else {
                    try {
                        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

            // Older overload that takes the URL as a string; the newer one is only called on API
            // 24 and up.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //获取url的模块,如果是http/https,则用WebView直接加载;其它模块,则使用系统替换加载
                String scheme = Uri.parse(url).getScheme();
                if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                    return false;
                } else {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i("onPageStarted: " + url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The handler is queued before the dialog check, so an error that arrives while
                // the dialog is showing is answered by that dialog's choice.
                sslErrorHandlers.add(handler);
                if (sslDialog != null && sslDialog.isShowing()) {
                    LogUtil.i("证书错误,已经显示过了,不再显示");
                } else {
                    final int primaryError = error.getPrimaryError();
                    String errorDetail = SdkUtils.getSslErrorMessage(primaryError);
                    String format = ResourceManager.getStringContent(BingoGameEventActivity.this, "bingo_error_ssl_cert_invalid");
                    String message = String.format(format, errorDetail);
                    sslDialog = DialogManager.getInstance().showCommonDialog(BingoGameEventActivity.this, message, new ResultCallback() {
                        @Override
                        public void onFailure(int code, String extras) {
                            // Result code 0 lets every queued load continue; any other code
                            // cancels them all. Clearing the list afterwards means the next error
                            // starts a new batch and a new dialog.
                            if (code == 0) {
                                for (SslErrorHandler sslErrorHandler : sslErrorHandlers) {
                                    sslErrorHandler.proceed();
                                }
                            } else {
                                for (SslErrorHandler sslErrorHandler : sslErrorHandlers) {
                                    sslErrorHandler.cancel();
                                }
                            }
                            sslErrorHandlers.clear();
                        }
                    });
                    sslDialog.show();
                }
            }
        });
        // Only calls the default progress handling.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        // The event comes from SessionManager. With no event or an empty URL, only a toast is
        // shown and the WebView stays empty.
        gameEvent = SessionManager.getInstance().getGameEvent();
        if (gameEvent != null && !TextUtils.isEmpty(gameEvent.getUrl())) {
            LogUtil.i("BingoGameEventActivity->加载url: " + gameEvent.getUrl());
            webView.loadUrl(gameEvent.getUrl());
        } else {
            ToastUtil.showShortToast(BingoGameEventActivity.this, "活动数据为空");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceManager.getId(this, "layout_bingo_game_event_close")) {
            //关闭的点击事件
            finish();
        }
    }

    /**
     * initViews must run before setupWebView, which needs webView to be set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceManager.getLayout(this, "activity_bingo_game_event"));
        initViews();
        setupWebView();
        setDialogWindowSize();
        logShowGameEvent();
    }


    /**
     * Destroys the WebView and releases the bridge, then clears both fields so no destroyed
     * instance is used again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (jsBridge != null) {
            jsBridge.release();
            jsBridge = null;
        }
    }
}
