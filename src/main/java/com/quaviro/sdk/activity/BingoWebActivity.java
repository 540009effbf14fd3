/*
 * Shows one web page in a WebView, taking the url, title and optional orientation from the
 * launching intent. The static helpers setupSettings and openOutside are shared with the pay page:
 * settings are applied before any load, and every link the page opens passes through openOutside,
 * which keeps http(s) inside the WebView and hands other schemes to the system. A certificate
 * error opens a dialog whose choice is passed on to the error handler, and back steps through the
 * page history before leaving.
 */
package com.quaviro.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quaviro.sdk.components.utils.StringUtil;
import com.quaviro.sdk.inner.callback.ResultCallback;
import com.quaviro.sdk.inner.util.DialogManager;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.inner.util.SdkUtils;
import com.quaviro.sdk.inner.util.ToastUtil;
import com.quaviro.sdk.view.BaseDialog;

/**
 * 网页: extras "url", "title" and an optional "orientation" (ActivityInfo screen orientation).
 */
public class BingoWebActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    private BaseDialog sslDialog;

    /**
     * Hands a non-http(s) link (weixin://, alipays://, intent://...) to the system.
     *
     * @return false when the WebView should load the url itself
     */
    static boolean openOutside(Activity activity, String url) {
        // A url without a scheme gives null here, which matches neither test, so it also goes to
        // the system and is never loaded in the WebView.
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector leaves only action, data and categories to pick the
            // target, so a link cannot name the exact app component to start.
            intent.setComponent(null);
            intent.setSelector(null);
            activity.startActivity(intent);
        } catch (Exception e) {
            // A link no app can handle, or a malformed intent uri, ends up here; true is still
            // returned so the WebView does not try to load it.
            LogUtil.e("无法打开: " + url, e.getMessage());
        }
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    static void setupSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with overview mode, the page's viewport meta tag is honoured and the page is
        // zoomed out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Blocks http resources inside https pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The orientation is requested only when the extra is present, and before the layout is
        // set; without the extra the manifest's setting stays.
        if (intent.hasExtra("orientation")) {
            setRequestedOrientation(intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        }
        setContentView(ResourceManager.getLayout(this, "activity_bingo_web"));
        TextView titleView = findViewById(ResourceManager.getId(this, "bingo_web_title"));
        titleView.setText(StringUtil.filterNull(intent.getStringExtra("title")));
        findViewById(ResourceManager.getId(this, "bingo_web_close")).setOnClickListener(this);
        webView = findViewById(ResourceManager.getId(this, "bingo_web_webview"));
        setupSettings(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openOutside(BingoWebActivity.this, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // WebView holds the load until this handler is answered, and the answer comes from
                // the dialog built below.
                showSslDialog(this, handler, error);
            }
        });
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShortToast(this, "url is empty");
        } else {
            LogUtil.i("BingoWebActivity->加载url: " + url);
            webView.loadUrl(url);
        }
    }

    private void showSslDialog(final WebViewClient client, final SslErrorHandler handler, SslError error) {
        String format = ResourceManager.getStringContent(this, "bingo_error_ssl_cert_invalid");
        // The template takes one argument: the text for the error's primary code.
        String message = String.format(format, SdkUtils.getSslErrorMessage(error.getPrimaryError()));
        sslDialog = DialogManager.getInstance().showCommonDialog(this, message, new ResultCallback() {
            @Override
            public void onFailure(int code, String extras) {
                // Code 0 is "continue", 1 "cancel".
                if (code == 0) {
                    // The listeners are called directly with the stored dialog and the matching
                    // button constant, as if that button had been clicked.
                    new SslProceedListener(client, handler).onClick(sslDialog, DialogInterface.BUTTON_POSITIVE);
                } else {
                    new SslCancelListener(client, handler).onClick(sslDialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        sslDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceManager.getId(this, "bingo_web_close")) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; only on the first page does it close the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its activity's window.
        if (sslDialog != null && sslDialog.isShowing()) {
            sslDialog.dismiss();
        }
        if (webView != null) {
            // destroy() frees the WebView's resources; clearing the field keeps onBackPressed from
            // touching a destroyed view.
            webView.destroy();
            webView = null;
        }
    }
}
