package com.quaviro.sdk.inner.encrypt.aes;

import com.quaviro.sdk.inner.encrypt.base64.Base64Util;
import com.quaviro.sdk.inner.util.LogUtil;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the UTF-8 bytes of the key as the AES key, so the key must be 16 or 32
 * characters of ASCII (AES-128 or AES-256). The cipher text is single-line Base64, safe to store in
 * SQLite, JSON and an Exif ASCII tag. The format must stay as it is: saved passwords and
 * saved-account images written earlier are decrypted with it.
 */
public abstract class AesCipher {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Returns the plain text, or "" when the input is null, the key is invalid or the cipher text
     * does not decrypt under it.
     */
    public static String decrypt(String cipherText, String key) {
        if (cipherText == null || key == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, toKey(key));
            byte[] plain = cipher.doFinal(Base64Util.decode(cipherText));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e("AES decrypt failed", e.toString());
            return "";
        }
    }

    /**
     * Returns the Base64 cipher text, or "" when the input is null or the key is invalid.
     */
    public static String encrypt(String plainText, String key) {
        if (plainText == null || key == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64Util.encode(encrypted);
        } catch (Exception e) {
            LogUtil.e("AES encrypt failed", e.toString());
            return "";
        }
    }

    private static SecretKeySpec toKey(String key) {
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
