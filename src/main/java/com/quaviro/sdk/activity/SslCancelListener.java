/*
 * Dialog button listener that, when clicked, cancels the SSL error handler it was built with, so
 * the WebView drops the load that hit the certificate error.
 */
package com.quaviro.sdk.activity;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

class SslCancelListener implements DialogInterface.OnClickListener {
    final WebViewClient client;
    final SslErrorHandler handler;

    SslCancelListener(WebViewClient client, SslErrorHandler handler) {
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
