/*
 * Stand-in for the ByteDance Hume channel reader, which no registry serves. The real one reads a
 * channel string packed into the installed APK; no APK here carries one, so it returns null.
 */
package com.bytedance.ads.convert.hume.readapk;

import android.content.Context;

public class HumeSDK {

    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
