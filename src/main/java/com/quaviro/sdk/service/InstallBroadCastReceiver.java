/*
 * Relays an install broadcast to BingoInstallApkActivity, copying its "uri" and "contentType"
 * extras unchanged, so absent extras arrive there as null.
 */
package com.quaviro.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sdk.activity.BingoInstallApkActivity;
import com.quaviro.sdk.inner.util.LogUtil;

public class InstallBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String uri = intent.getStringExtra("uri");
        String contentType = intent.getStringExtra("contentType");
        LogUtil.i("收到广播," + uri);
        Intent installIntent = new Intent(context, BingoInstallApkActivity.class);
        installIntent.putExtra("uri", uri);
        installIntent.putExtra("contentType", contentType);
        // A receiver's Context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
    }
}
