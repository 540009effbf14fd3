/*
 * All SDK settings live in one private SharedPreferences file named by PREFERENCE_FILE. getEditor
 * opens a new editor on each call, so the caller must apply or commit it.
 */
package com.quaviro.sdk.inner.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsUtil {
    /**
     * SDK设置文件名
     */
    private static final String PREFERENCE_FILE = "bingoSdkSetting";

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }
}
