package com.quaviro.sdk.inner.callback;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quaviro.sdk.inner.util.LogUtil;

import org.json.JSONObject;

/**
 * Messages between a page and the SDK, registered as window.android. The page calls
 * android.postMessage(action, data); the SDK answers through the page's
 * window.onNativeMessage(action, json), where json is a string. Both sides run on the main thread.
 */
public class JsBridge {

    public interface JsBridgeCallback {
        void onAction(int action, String data);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private JsBridgeCallback callback;

    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    public void setCallback(JsBridgeCallback callback) {
        this.callback = callback;
    }

    /**
     * Called by the page on a WebView thread; the callback runs on the main thread.
     */
    @JavascriptInterface
    public void postMessage(final int action, final String data) {
        LogUtil.i("JsBridge<-js: " + action + " " + data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAction(action, data);
                }
            }
        });
    }

    public void sendToJs(final int action, final String json) {
        final String script = "window.onNativeMessage && window.onNativeMessage(" + action + ", "
                + (json == null ? "null" : JSONObject.quote(json)) + ")";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    LogUtil.i("JsBridge->js: " + script);
                    webView.evaluateJavascript(script, null);
                }
            }
        });
    }

    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        callback = null;
        webView = null;
    }
}
