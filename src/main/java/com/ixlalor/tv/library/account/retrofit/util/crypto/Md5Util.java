/*
 * Hashes a string with MD5 and returns the digest as uppercase hex.
 */
package com.ixlalor.tv.library.account.retrofit.util.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static final String TAG = Md5Util.class.getSimpleName();

    public static String md5(String line) {
        MessageDigest messageDigest = null;
        StringBuilder sb = new StringBuilder();
        // Null or empty input yields an empty string, and so does a missing MD5 provider.
        if (line != null && !line.equals("")) {
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so equal text only gives equal
                // hashes where that charset is the same.
                byte[] mByte = messageDigest.digest(line.getBytes());
                for (byte b : mByte) {
                    // Masking with 0xff drops the sign, so byte -1 becomes FF. One-digit values
                    // such as 0x0A get a leading zero, so a computed digest is always 32
                    // characters.
                    String tmpStr = Integer.toHexString(b & 0xff).toUpperCase();
                    if (tmpStr.length() == 1) {
                        sb.append("0");
                        sb.append(tmpStr);
                    } else {
                        sb.append(tmpStr);
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

        }
        return sb.toString();
    }
}
