/*
 * Shows short or long toasts of a text from any thread by handing the Toast call to
 * HandlerUtils.runUITask, so it is made on the main thread with the application context.
 */
package com.ixlalor.tv.library.account.util;

import android.widget.Toast;

/**
 * Toasts with the application context, from any thread.
 */
public class ToastUtils {

    public static void showShortToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        HandlerUtils.runUITask(new Runnable() {
            @Override
            public void run() {
                // A null text shows an empty toast.
                Toast.makeText(ApplicationContextHolder.getContext(), text == null ? "" : text, duration).show();
            }
        });
    }
}
