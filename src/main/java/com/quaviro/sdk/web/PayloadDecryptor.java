/*
 * Decrypts a two-part JSON payload: an AES key wrapped with RSA and a ciphertext encrypted under
 * that key.
 */
package com.quaviro.sdk.web;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import com.quaviro.sdk.inner.encrypt.aes.AesCipher;
import com.quaviro.sdk.inner.encrypt.base64.Base64Util;
import com.quaviro.sdk.inner.encrypt.rsa.RsaCipher;

public abstract class PayloadDecryptor {

    public static String decrypt(JSONObject jo) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Field "k" is Base64 text whose bytes are RSA-decrypted with the embedded public key to
        // recover the AES key string; a missing field yields an empty string from optString, not
        // an exception.
        byte[] kb = Base64Util.decode(jo.optString("k"));
        String k = RsaCipher.decryptWithPublicKey(kb, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjo6TPIBt3KVqV9AkawzL97m36HuZAy2iwle6xtxtC6EqFozc1nu+mLRRMck6fqq4BdTSSYOnPOKfZwV4SU6ts7PlJq/ASXvdmUC8EXhXQuMYUJDIaVqGBu/M1IOJp4QMjUJ7aebEnLl/HSPmvxfTAAjnY6YZGX2hGXKs7/lH319hlJMC3Thb9vn07ksJlSWU0xnNuy/bjjvMvusSq2pV3+sdF47CqS7urC5WaoYZAhWCCbeaVdN/YA64cyGL2HhpVt6KraD9/JVB+xC5HMePPATk5xWQJ1xjEqITAJe2AJdl9LyoViqqzWpOyvrfZmElZ7NjGsISMRUM/nGdCFVpDwIDAQAB");
        String v = jo.optString("v");
        // Field "v" is passed unchanged, and any crypto failure propagates as one of the declared
        // exceptions.
        return AesCipher.decrypt(v, k);
    }
}
