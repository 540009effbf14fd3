/*
 * Argument guards for SDK entry points: a null Activity raises NullPointerException, and a null
 * BingoSDKCallBack raises IllegalArgumentException telling the caller to pass one to initSdk().
 */
package com.quaviro.sdk.inner.util;

import android.app.Activity;

import com.quaviro.sdk.callback.BingoSDKCallBack;

public abstract class SdkChecks {

    public static void checkActivity(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity为空");
        }
    }

    public static void checkCallback(BingoSDKCallBack iCallback) {
        if (iCallback == null) {
            throw new IllegalArgumentException("BingoSDKCallBack为空,请检查是否调用initSdk()并传入callback");
        }
    }
}
