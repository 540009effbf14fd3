/*
 * Dialog button listener that, when clicked, calls proceed on the SSL error handler it holds, so
 * the WebView keeps loading despite the certificate error.
 */
package com.quaviro.sdk.activity;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

class SslProceedListener implements DialogInterface.OnClickListener {
    final WebViewClient client;
    final SslErrorHandler handler;

    SslProceedListener(WebViewClient client, SslErrorHandler handler) {
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.proceed();
    }
}
