/*
 * Encrypts strings with an RSA public key using PKCS#1 padding and returns the result as Base64.
 * encryptString parses the Base64 key text with parsePublicKey, encrypts the string's bytes
 * through encrypt, and encodes the result. Failures in parsing or encryption are logged or printed
 * and become null instead of propagating as exceptions.
 */
package com.ixlalor.tv.library.account.retrofit.util.crypto;

import android.util.Base64;

import com.ixlalor.tv.library.account.util.Logger;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    /**
     * Public key in the Base64 X.509 form that parsePublicKey expects.
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDmX+bEIVJfGs9+Khz21zYlr4nFHCTj2JsHT1OgFAklhApmFAVkV9AzSx21RuXvO6Dn/6btsTtoVQUoe2qrkBUB5CELW6lIKaw25imRl6o6hd2mtprl+HM+zSS36bbugR8DEvFQFJxH4COd3WdhV7mB9t/csA0yhAl7h8he0G2FeQIDAQAB";
    private static final String ALGORITHM = "RSA";
    /**
     * PKCS#1 v1.5 padding limits each call to the key's modulus length minus 11 bytes, and it
     * makes the output differ between calls for the same input.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String TAG = RsaUtil.class.getSimpleName();

    public static byte[] encrypt(byte[] data, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null key or data that is too long, gives null instead of an
            // exception.
            return null;
        }
    }

    public static String encodeBase64(byte[] data) {
        // DEFAULT wraps long output and appends a line break.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static String encryptString(String data, String publicKeyString) {
        PublicKey publicKey = parsePublicKey(publicKeyString);
        // A key that failed to parse reaches encrypt as null, which makes encrypt return null.
        byte[] value = encrypt(data.getBytes(), publicKey);
        return encodeBase64(value);
    }

    public static RSAPublicKey parsePublicKey(String publicKeyString) {
        RSAPublicKey key;
        try {
            byte[] bytes = Base64.decode(publicKeyString, Base64.DEFAULT);
            key = (RSAPublicKey) KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(bytes));
        } catch (NoSuchAlgorithmException e) {
            key = null;
            Logger.w(TAG, e.getMessage());
        } catch (InvalidKeySpecException e) {
            key = null;
            Logger.w(TAG, e.getMessage());
        } catch (NullPointerException e) {
            key = null;
            Logger.w(TAG, e.getMessage());
        }
        return key;
    }


}
