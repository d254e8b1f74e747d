package com.ixlalor.tv.library.auth.util;

import android.os.Bundle;

import java.util.Set;

public final class PrintUtil {

    private static final String TAG = PrintUtil.class.getSimpleName();

    /**
     * 打印Bundle信息
     */
    public static void printBundle(Bundle reqInfo) {

        if (null == reqInfo) {
            return;
        }

        Set<String> keys = reqInfo.keySet();
        if (null == keys || keys.size() <= 0) {
            return;
        }
        Logger.d(TAG, "print bundle:");
        for (String key : keys) {
            // values may hold secrets such as clientSecret or privateKey, so they are masked
            Logger.d(TAG, "key=" + key + ", value=***");
        }
    }

}
