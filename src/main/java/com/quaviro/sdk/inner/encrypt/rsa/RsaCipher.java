/*
 * Encrypts and decrypts short strings with RSA, ECB mode and PKCS#1 v1.5 padding. Both directions
 * take a public key given as Base64 text of an X.509 SubjectPublicKeyInfo encoding. Encryption
 * returns single-line Base64 through Base64Util. Decryption takes raw bytes, so Base64 ciphertext
 * must be decoded by the caller first. Each call builds its own key and cipher, and the two
 * methods share no state.
 */
package com.quaviro.sdk.inner.encrypt.rsa;

import com.quaviro.sdk.inner.encrypt.base64.Base64Util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class RsaCipher {

    /**
     * 加密算法
     * @param content  明文
     * @param publicKey  公钥
     */
    public static String encryptWithPublicKey(String content, String publicKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Uses the platform default charset, while decryptWithPublicKey decodes its result as
        // UTF-8.
        byte[] inputArray = content.getBytes();
        byte[] publicKeyBytes = Base64Util.decode(publicKey);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(x509EncodedKeySpec);
        // PKCS#1 v1.5 limits one block to the key size in bytes minus 11. For example, a 2048-bit
        // key accepts at most 245 input bytes; anything longer throws IllegalBlockSizeException,
        // since no chunking is done.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // The ciphertext is exactly the key size long, for example 256 bytes for a 2048-bit key.
        // It is then Base64-encoded with whitespace removed.
        return Base64Util.encode(cipher.doFinal(inputArray, 0, inputArray.length));
    }

    /**
     * 解密算法
     * @param cipherText  密文
     * @param publicKey  公钥
     */
    public static String decryptWithPublicKey(byte[] cipherText, String publicKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] publicKeyBytes = Base64Util.decode(publicKey);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(x509EncodedKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Decrypting with a public key recovers data that was padded and encrypted with the
        // matching private key. Wrong padding or a mismatched key throws BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        return new String(cipher.doFinal(cipherText, 0, cipherText.length), StandardCharsets.UTF_8);
    }

}
