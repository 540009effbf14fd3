/*
 * Turns null or empty input into "" and returns any other string with its surrounding whitespace
 * trimmed.
 */
package com.quaviro.sdk.components.utils;

import android.text.TextUtils;

public class StringUtil {

    /**
     * 格式化字符串,如果为null,返回""
     *
     * @param value
     * @return
     */
    public static String filterNull(String value) {

        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value.trim();
    }

}
