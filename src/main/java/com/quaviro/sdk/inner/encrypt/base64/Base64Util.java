package com.quaviro.sdk.inner.encrypt.base64;

public abstract class Base64Util {

    /**
     * Decodes with the codec's default flags (0).
     */
    public static byte[] decode(String string) {
        return Base64Codec.decode(string, 0);
    }

    public static String encode(byte[] byteArray) {
        // Strips line breaks and whitespace so the result stays on a single line.
        return Base64Codec.encode(byteArray, 0).replaceAll("[\\s*\t\n\r]", "");
    }
}
