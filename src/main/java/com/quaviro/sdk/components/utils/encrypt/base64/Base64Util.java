/*
 * Wraps Android Base64 with DEFAULT flags for decoding and encoding.
 */
package com.quaviro.sdk.components.utils.encrypt.base64;

import android.util.Base64;

/**
 * Base64编码解码工具类
 */
public class Base64Util {

    /** 解码 */
    public static byte[] decodeBase64(String message) {
        return Base64.decode(message, Base64.DEFAULT);
    }

    /**
     * 编码
     *
     * @param key
     * @return
     */
    public static String encodeBase64(byte[] key) {
        // Removes the line breaks DEFAULT inserts, giving one unbroken line.
        return Base64.encodeToString(key, Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
    }
}
