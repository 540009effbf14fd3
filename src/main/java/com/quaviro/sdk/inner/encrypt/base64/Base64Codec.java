package com.quaviro.sdk.inner.encrypt.base64;

import android.util.Base64;

/**
 * Thin wrapper over android.util.Base64; flags are its flags (0 = DEFAULT, which wraps lines).
 */
public abstract class Base64Codec {

    /**
     * Throws IllegalArgumentException when the input is not valid Base64.
     */
    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }

    public static String encode(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
