/*
 * Encrypts and decrypts strings with AES in GCM mode, returning and accepting Base64 text. Both
 * methods build the key from the raw bytes of the key string and the nonce from the fixed
 * IV_STRING. A string can therefore be decrypted only with the same key string that encrypted it.
 * main runs one round trip and prints both results.
 */
package com.ixlalor.tv.library.account.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @ClassName: AESUtil
 * @Description: AES tools.
 */
public class AESUtil {

    /**
     * Its bytes in the platform default charset are the GCM nonce for every call in both
     * directions; it is 16 ASCII characters, so 16 bytes.
     */
    private static final String IV_STRING = "16-Bytes--String";

    /**
     * Encrypt
     *
     * @param strInput Information of needed encryption
     * @param strKey   Encrypted key
     * @return Ciphertext
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */

    public static String encryptAES(String strInput, String strKey)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] clearText = strInput.getBytes("UTF-8");

        // The key string's bytes are used directly, so they must come to 16, 24 or 32 bytes; any
        // other length makes init throw InvalidKeyException.
        byte[] keyBytes = strKey.getBytes();
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        byte[] initVector = IV_STRING.getBytes();
        IvParameterSpec iv = new IvParameterSpec(initVector);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // The output is the ciphertext followed by the GCM authentication tag, so it is longer
        // than the input.
        byte[] cipherText = cipher.doFinal(clearText);
        // Base64.DEFAULT inserts line breaks into long output; decryptAES decodes with the same
        // flag, which accepts them.
        return Base64.encodeToString(cipherText, Base64.DEFAULT);
    }

    /**
     * Decrypt
     *
     * @param strInput Information of needed decryption
     * @param strKey   Decryption key
     * @return Plaintext
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */

    public static String decryptAES(String strInput, String strKey)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Holds the Base64-decoded ciphertext with its tag, whatever the variable name says.
        byte[] clearText = Base64.decode(strInput, Base64.DEFAULT);
        byte[] keyBytes = strKey.getBytes();
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        byte[] initVector = IV_STRING.getBytes();
        IvParameterSpec iv = new IvParameterSpec(initVector);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        // doFinal checks the GCM tag before returning, so a wrong key or altered input throws
        // AEADBadTagException, a subclass of BadPaddingException, instead of returning wrong text.
        byte[] cipherText = cipher.doFinal(clearText);
        // The resulting bytes are decoded as UTF-8, the encoding encryptAES used on the input.
        return new String(cipherText, "UTF-8");
    }

    public static void main(String[] args) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        // Round trip with a 16-character key; the decrypted line printed below should equal the
        // input string.
        String en = encryptAES("http://203.0.113.39/vod/sccn,COST2016120214152367.m3u8", "AES_KEY_16_BYTES");
        System.out.println("加密后-》" + en);
        System.err.println("-----------------------------");
        String de = decryptAES(en, "AES_KEY_16_BYTES");
        System.out.println("解密后-》" + de);
    }
}
