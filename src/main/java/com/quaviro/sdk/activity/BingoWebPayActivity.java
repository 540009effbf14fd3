/*
 * Runs an order's payment page in a WebView and, once the user leaves it, asks the server for the
 * order's final state. onCreate reads the order number from the data extra and loads the page with
 * that JSON appended. The close view, back and the page's action 1 all go into queryOrderStatus,
 * which shows a loading dialog and posts the request. Every reply, success or failure, ends in
 * payFinished, which dismisses the dialog, reports to the static callback and finishes the
 * activity.
 */
package com.quaviro.sdk.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.quaviro.sdk.callback.BingoSDKCallBack;
import com.quaviro.sdk.components.utils.StringUtil;
import com.quaviro.sdk.inner.bean.PayResult;
import com.quaviro.sdk.inner.callback.JsBridge;
import com.quaviro.sdk.inner.util.BaseParamsUtil;
import com.quaviro.sdk.inner.util.DialogManager;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.ResourceManager;
import com.quaviro.sdk.inner.util.ToastUtil;
import com.quaviro.sdk.view.BaseDialog;
import com.quaviro.sdk.web.ApiUrls;
import com.quaviro.sdk.web.JsonCallback;
import com.quaviro.sdk.web.WebRequest;

import org.json.JSONException;
import org.json.JSONObject;

import payment.PayStatusText;

/**
 * 支付页: extras "url" (the order's pay page) and "data" (the order as JSON, sent to the page as
 * the query parameter "data"). Closing it (close view, back, or the page's JsBridge action 1)
 * asks the platform for the order's status and reports it once to the callback set by
 * setCallBack: 0 with PayResult.getCallBackString() when paid or credited, else 1 with the status
 * text.
 */
public class BingoWebPayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so one value is shared by every instance and stays set after the activity finishes;
     * left null, payFinished reports nothing but still closes the page.
     */
    private static BingoSDKCallBack callBack;

    private WebView webView;
    private JsBridge jsBridge;
    private BaseDialog loadingDialog;
    /**
     * Stays null when the data extra is not JSON, and becomes "" when the JSON has no orderNumber,
     * since optString returns "" for a missing key.
     */
    private String orderNumber;
    // Set once the status is asked, so the result is reported only once.
    private boolean closing;

    public static void setCallBack(BingoSDKCallBack callBack) {
        BingoWebPayActivity.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceManager.getLayout(this, "activity_bingo_web_pay"));
        findViewById(ResourceManager.getId(this, "bingo_web_close")).setOnClickListener(this);
        webView = findViewById(ResourceManager.getId(this, "bingo_web_webview"));
        BingoWebActivity.setupSettings(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return BingoWebActivity.openOutside(BingoWebPayActivity.this, url);
            }
        });
        jsBridge = new JsBridge(webView);
        jsBridge.setCallback(new JsBridge.JsBridgeCallback() {
            @Override
            public void onAction(int action, String data) {
                if (action == 1) {
                    // Runs on the main thread, because JsBridge posts its callbacks there.
                    queryOrderStatus();
                }
            }
        });
        // The page reaches the bridge as window.android.
        webView.addJavascriptInterface(jsBridge, "android");

        String url = getIntent().getStringExtra("url");
        String data = StringUtil.filterNull(getIntent().getStringExtra("data"));
        try {
            orderNumber = new JSONObject(data).optString("orderNumber");
        } catch (JSONException e) {
            LogUtil.e("支付参数错误: " + e.getMessage());
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShortToast(this, "支付地址为空");
        } else {
            // The JSON is encoded as one query value and appended after any query already in the
            // url, e.g. .../pay?a=1 becomes .../pay?a=1&data=%7B...%7D.
            String payUrl = Uri.parse(url).buildUpon().appendQueryParameter("data", data).build().toString();
            LogUtil.i("BingoWebPayActivity->加载url: " + payUrl);
            webView.loadUrl(payUrl);
        }
    }

    private void queryOrderStatus() {
        if (closing) {
            return;
        }
        // The flag is not reset; each reply path below finishes the activity, so there is no
        // second query.
        closing = true;
        loadingDialog = DialogManager.getInstance().showLoadingDialog(this, "请稍后");
        JSONObject params = BaseParamsUtil.getBaseParams(this);
        try {
            params.put("orderNumber", orderNumber);
        } catch (JSONException ignored) {
        }
        WebRequest.request(this, ApiUrls.ORDER_STATUS, params, new JsonCallback<PayResult>(PayResult.class) {
            @Override
            public void onSuccess(int code, PayResult result) {
                LogUtil.i("订单状态: " + result);
                // A null result maps to status 0, so it takes the else branch and
                // getCallBackString is only called on a non-null result. Example: status 4 reports
                // 0 with the order's callback string; status 2 reports 1 with its status text.
                int status = result == null ? 0 : result.getStatus();
                if (status == 4 || status == 5) {
                    payFinished(0, result.getCallBackString());
                } else {
                    payFinished(1, PayStatusText.getStatusText(status));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Both failure paths report code 1 with the request's message and still close the
                // page.
                payFinished(1, msg);
            }

            @Override
            public void onError(int code, String msg) {
                payFinished(1, msg);
            }
        });
    }

    private void payFinished(int code, String message) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (callBack != null) {
            callBack.onPayFinished(code, message);
        }
        // Finishing here is what closes the page, since onBackPressed does not call super.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceManager.getId(this, "bingo_web_close")) {
            queryOrderStatus();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close at once: the page waits for the status reply, and further presses
        // are ignored through the closing flag.
        queryOrderStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Releasing the bridge first drops any posted JS messages and clears its WebView
        // reference, so nothing runs against the destroyed view.
        if (jsBridge != null) {
            jsBridge.release();
            jsBridge = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
