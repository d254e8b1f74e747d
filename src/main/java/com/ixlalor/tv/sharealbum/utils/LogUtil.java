/*
 * Thin wrapper over android.util.Log that prefixes every tag with "ShareAlbum" and logs only while
 * isDebug is true. The one-argument overloads use the bare prefix. The two-argument ones join
 * prefix and caller tag with a hyphen, so "GlideUtil" becomes "ShareAlbum-GlideUtil".
 */
package com.ixlalor.tv.sharealbum.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "ShareAlbum";
    private static boolean isDebug;

    static {
        // Set once here with no setter, so every level logs for the life of the process.
        isDebug = true;
    }

    private LogUtil() {
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(TAG + "-" + tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(TAG + "-" + tag, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(TAG + "-" + tag, msg);
        }
    }

    public static void w(String msg) {
        if (isDebug) {
            Log.w(TAG, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(TAG + "-" + tag, msg);
        }
    }


    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            // TAG is a String, so adding the char '-' gives the same tag text as the other
            // overloads.
            Log.e(TAG + '-' + tag, msg);
        }
    }

}
