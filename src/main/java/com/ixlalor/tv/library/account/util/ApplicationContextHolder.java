/*
 * Stores the application context once so static helpers elsewhere can reach it; init must run
 * before getContext, which throws otherwise.
 */
package com.ixlalor.tv.library.account.util;

import android.content.Context;

public class ApplicationContextHolder {

    private static Context context;

    private ApplicationContextHolder() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


    public static void init(Context context) {
        // Stores the application-wide context, not the one passed in, so the holder does not keep
        // a shorter-lived context alive.
        ApplicationContextHolder.context = context.getApplicationContext();
    }


    public static Context getContext() {
        if (context == null)
            throw new NullPointerException("u should init first");
        return context;
    }


}
