/*
 * Clickable text span that opens BingoWebActivity with a fixed title and URL. When appendParams
 * was set, the URL first goes through SdkUtils.buildUrl; the three-argument constructor leaves
 * that off.
 */
package com.quaviro.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quaviro.sdk.activity.BingoWebActivity;
import com.quaviro.sdk.inner.util.SdkUtils;

public class CustomUrlSpan extends ClickableSpan {

    private String url;
    private Context context;
    private String title;
    private boolean appendParams = false;

    public CustomUrlSpan(Context context, String url, String title){
        this.context = context;
        this.url = url;
        this.title = title;
    }

    public CustomUrlSpan(Context context, String url, String title, boolean appendParams){
        this.context = context;
        this.url = url;
        this.title = title;
        this.appendParams = appendParams;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, BingoWebActivity.class);
        String url = this.url;
        if (appendParams) {
            // buildUrl always receives the stored URL, so repeated clicks never stack its changes,
            // and the field itself is not altered.
            url = SdkUtils.buildUrl(this.context, this.url, false);
        }
        intent.putExtra("url", url);
        intent.putExtra("title", this.title);
        context.startActivity(intent);
    }
}
