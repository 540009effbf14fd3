package com.quaviro.sdk.inner.util;

import android.app.Activity;

import java.util.Arrays;

/**
 * Receives the splash's permission results. The SDK asks for no permission there itself, so a
 * result is only logged.
 */
public class PermissionHelper {

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.i("onRequestPermissionsResult " + activity + "\t" + requestCode + "\t" + Arrays.toString(permissions)
                + "\t" + Arrays.toString(grantResults));
    }
}
