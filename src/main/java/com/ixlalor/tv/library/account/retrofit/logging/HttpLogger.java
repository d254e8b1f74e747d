/*
 * Routes OkHttp's HTTP log lines to Android debug logging.
 */
package com.ixlalor.tv.library.account.retrofit.logging;

import android.util.Log;

import java.util.Locale;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * HTTP Request/Response Logger
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {
    private static final String TAG = HttpLogger.class.getSimpleName();

    @Override
    public void log(String message) {
        Log.d(formatTag(TAG), message);
    }

    private String formatTag(String tag) {
        // Adds the thread name to the tag, so a call on a thread named main logs under
        // |HttpLogger|main|; Locale.ROOT keeps the format locale-independent.
        return String.format(Locale.ROOT, "|%s|%s|", tag, Thread.currentThread().getName());
    }
}
