/*
 * Wraps Base64Codec with Android's DEFAULT flag. Encoding also strips whitespace, so the result is
 * a single line.
 */
package com.quaviro.sdk.inner.encrypt.base64;

import android.util.Base64;

public abstract class Base64Util {

    /**
     * Decodes with the codec's default flags.
     */
    public static byte[] decode(String string) {
        return Base64Codec.decode(string, Base64.DEFAULT);
    }

    public static String encode(byte[] byteArray) {
        // The character class removes spaces, tabs, line breaks and '*' characters, so the output
        // is one unbroken line.
        return Base64Codec.encode(byteArray, Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
    }
}
