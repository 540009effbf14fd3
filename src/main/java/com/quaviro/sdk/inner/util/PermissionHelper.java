package com.quaviro.sdk.inner.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.quaviro.sdk.callback.PermissionCallback;

/**
 * Routes an activity's permission results to the registered PermissionCallback: granted when
 * every requested permission was granted, denied otherwise (also for an empty, cancelled result).
 */
public class PermissionHelper {

    private PermissionCallback callback;

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.i("onRequestPermissionsResult " + activity + "\t" + requestCode);
        if (callback == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
        }
    }
}
