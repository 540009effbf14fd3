/*
 * Builds a 16-character string from any non-empty input by repeating it to at least 32 characters.
 * It then takes 8 odd-indexed characters from the first half and 8 even-indexed characters from
 * the second half.
 */
package com.quaviro.sdk.inner.encrypt;

import android.text.TextUtils;

public abstract class KeyDerivation {

    /**
     * 将输入重复至至少32位，取前半部分奇数位的前8个字符与后半部分偶数位字符，组成16位的key
     */
    public static String deriveKey(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        StringBuilder tmp = new StringBuilder(str);
        while (tmp.length() < 32) {
            tmp.append(str);
        }
        StringBuilder key = new StringBuilder();

        int half = tmp.length() / 2;
        // Example: for "abcd", the input is repeated to 32 characters and half is 16. Odd indices
        // 1 to 15 give "bdbdbdbd", and even indices 16 to 30 give "acacacac", so the result is
        // "bdbdbdbdacacacac".
        for (int i = 0; i < half; i++) {
            if (key.length() < 8 && i % 2 != 0) {
                key.append(tmp.charAt(i));
            }
        }
        for (int i = half; i < tmp.length() ; i++) {
            if (key.length() < 16 && i % 2 == 0) {
                key.append(tmp.charAt(i));
            }
        }

        return key.toString();
    }

}
