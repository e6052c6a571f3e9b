/*
 * Encrypts text with AES in CBC mode under a key derived once in the constructor and returns it as
 * Base64 without line breaks. decrypt reverses each step, so it only recovers text that encrypt
 * produced with the same key text.
 */
package com.britevan.relianceacoalerts.Utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of chat messages with the app's key, as Base64 text for the database.
 */
public class AESCrypt {

    private static final String KEY = "RelianceACOAlerts chat store";
    private static final byte[] IV = new byte[16];

    private final SecretKeySpec key;

    public AESCrypt() throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // A SHA-256 digest is 32 bytes, so this gives a 256-bit AES key.
        key = new SecretKeySpec(digest.digest(KEY.getBytes("UTF-8")), "AES");
    }

    public String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));
        // Input that is not Base64 or was not made with this key makes decode or doFinal throw
        // instead of returning text.
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
    }
}
