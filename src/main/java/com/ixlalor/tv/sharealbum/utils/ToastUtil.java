/*
 * Drops empty messages; otherwise makes the toast directly on the main thread or reposts the call
 * there through a static main-looper handler.
 */
package com.ixlalor.tv.sharealbum.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlalor.tv.sharealbum.app.ShareAlbumApplication;

/**
 * Short toasts on the application context; callable from any thread (push callbacks, downloads).
 */
public class ToastUtil {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ShareAlbumApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The posted task calls show again, which now takes the main-thread branch.
                    show(msg);
                }
            });
        }
    }

    public static void show(int resId) {
        // The id is resolved through the application instance, so this needs its onCreate to have
        // run; a resource that resolves to an empty string is dropped.
        show(ShareAlbumApplication.getApplication().getString(resId));
    }
}
