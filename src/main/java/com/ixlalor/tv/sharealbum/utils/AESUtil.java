/*
 * Encrypts and decrypts strings with AES in GCM mode and carries the ciphertext as Base64 text.
 * encryptAES takes UTF-8 plaintext bytes, builds the key from the key string's bytes and the IV
 * from IV_STRING, and returns Base64. decryptAES undoes those steps in reverse order, so both
 * sides must use the same key string and the same IV constant.
 */
package com.ixlalor.tv.sharealbum.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    /**
     * 向量
     */
    private final static String IV_STRING = "16-Bytes--String";

    /**
     * 加密
     *
     * @param content    需要加密的内容
     * @param encryptKey 加密密码
     */
    public static String encryptAES(String content, String encryptKey) throws Exception {

        //		字符数组转换为字节数组
        byte[] contentBytes = content.getBytes("UTF-8");
        // The key string's bytes in the platform default charset are used directly as the AES key,
        // with no hashing. There must be 16, 24 or 32 of them, or cipher.init throws.
        byte[] enCodeFormat = encryptKey.getBytes();
        SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");

        byte[] iv = IV_STRING.getBytes();
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        //		加密
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
        // In GCM without padding, the output is the ciphertext followed by the authentication tag.
        // With a 16-byte tag, 10 bytes of input give 26 bytes of output.
        byte[] result = cipher.doFinal(contentBytes);

        // Base64.DEFAULT breaks lines every 76 characters and adds a trailing newline, and
        // decoding with DEFAULT in decryptAES accepts both.
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    /**
     * 解密
     *
     * @param content    需要解密的内容
     * @param decryptKey 解密密码
     */
    public static String decryptAES(String content, String decryptKey) throws Exception {

        byte[] contentResult = Base64.decode(content, Base64.DEFAULT);

        byte[] enCodeFormat = decryptKey.getBytes();
        SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");

        byte[] iv = IV_STRING.getBytes();
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        //		解密
        cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

        // doFinal checks the authentication tag and throws AEADBadTagException if the key, the IV
        // or any ciphertext byte differs from what encryption used.
        byte[] decryptBytes = cipher.doFinal(contentResult);

        return new String(decryptBytes, "UTF-8");
    }

    /**
     * Runs one encrypt-then-decrypt round trip and prints both results, so it only exercises the
     * two methods above.
     */
    public static void main(String[] args) throws Exception {
        //要加密的字符串
        String content =
                "http://203.0.113.10/vod/sample.m3u8";

        //加密秘钥   需双方约定好（长度16位）
        String encrypKey = "YOUR_16BYTE_KEY_";

        //加密
        String encrypt = encryptAES(content, encrypKey);
        System.out.println("加密后-》" + encrypt);

        System.err.println("-----------------------------");

        //解密
        String decrypt = decryptAES(encrypt, encrypKey);
        System.out.println("解密后-》" + decrypt);
    }
}
