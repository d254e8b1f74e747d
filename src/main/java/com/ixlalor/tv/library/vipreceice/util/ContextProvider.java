/*
 * Keeps one process-wide Context in a static field. init stores it and rejects null,
 * initIfNotInited stores it only when none is set yet, and getApplicationContext throws
 * NullPointerException if neither has run.
 */
package com.ixlalor.tv.library.vipreceice.util;

import android.content.Context;

public final class ContextProvider {

    private static Context sContext;

    public static void initIfNotInited(Context context) {
        if (sContext == null) {
            init(context);
        }
    }

    public static void init(Context context) {
        if (context == null) {
            throw new NullPointerException("Can not use null initialized application context");
        }
        sContext = context;
    }

    public static Context getApplicationContext() {
        if (sContext == null) {
            throw new NullPointerException("Global application uninitialized");
        }
        return sContext;
    }

}
