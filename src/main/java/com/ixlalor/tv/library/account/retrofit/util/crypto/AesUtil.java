/*
 * Generates, encodes and applies AES keys. generateKey returns a Base64 string that toSecretKey
 * turns back into a key. encrypt and decrypt then use that key with the provider's default
 * settings for the bare AES name.
 */
package com.ixlalor.tv.library.account.retrofit.util.crypto;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static String generateKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // 128 bits gives a 16-byte key, which Base64 encodes as 24 characters before the trailing
        // line break.
        keyGenerator.init(128);
        SecretKey secretKey = keyGenerator.generateKey();
        return encodeBase64(secretKey.getEncoded());
    }

    public static SecretKey toSecretKey(String base64Key) {
        byte[] key = decodeBase64(base64Key);
        return new SecretKeySpec(key, "AES");
    }

    public static byte[] encrypt(byte[] plainData, SecretKey aesKey)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The bare AES name takes the provider's default mode and padding, so data can only be
        // read back by decrypt running with the same defaults.
        Cipher aesCipher = Cipher.getInstance("AES");
        aesCipher.init(Cipher.ENCRYPT_MODE, aesKey);
        return aesCipher.doFinal(plainData);
    }

    public static byte[] decrypt(byte[] cipherData, SecretKey aesKey)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher aesCipher = Cipher.getInstance("AES");
        aesCipher.init(Cipher.DECRYPT_MODE, aesKey);
        return aesCipher.doFinal(cipherData);
    }

    public static String encodeBase64(byte[] data) {
        // DEFAULT wraps long output and ends with a line break; decodeBase64 ignores it, but code
        // that compares or embeds the string must allow for it.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decodeBase64(String base64Data) {
        return Base64.decode(base64Data, Base64.DEFAULT);
    }
}
