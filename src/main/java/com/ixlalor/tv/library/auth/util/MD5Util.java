/*
 * Hashes a string with MD5 and returns the digest as 32 uppercase hex characters, or an empty
 * string for null or empty input.
 */
package com.ixlalor.tv.library.auth.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static final String TAG = MD5Util.class.getSimpleName();

    public static String md5(String text) {
        StringBuilder sb = new StringBuilder();
        if (text != null && !text.equals("")) {
            try {
                MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                byte[] cipherData = md5Digest.digest(text.getBytes());
                for (byte cipher : cipherData) {
                    // Masking with 0xFF turns the signed byte into 0 to 255, and single digits are
                    // zero-padded, e.g. 0x0A gives "A" and then "0A", keeping two characters per
                    // byte.
                    String toHexStr = Integer.toHexString(cipher
                            & 0xFF).toUpperCase();
                    if (toHexStr.length() == 1) {
                        sb.append("0").append(toHexStr);
                    } else {
                        sb.append(toHexStr);
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
