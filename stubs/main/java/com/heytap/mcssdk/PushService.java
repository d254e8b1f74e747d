/*
 * Stand-in for the push SDK's PushService (com.heytap.mcssdk), which is not to be had. A push
 * message arrives as a start intent carrying its content (extra "content") and its kind (extra
 * "type": "app" when absent, "spt" or "command"), as the push channel delivers it; the message
 * is handed to the matching processMessage on the main thread.
 */
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class PushService extends Service {
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TYPE = "type";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_CONTENT)) {
            String content = intent.getStringExtra(EXTRA_CONTENT);
            String type = intent.getStringExtra(EXTRA_TYPE);
            if ("spt".equals(type)) {
                processMessage(this, new SptDataMessage(content));
            } else if ("command".equals(type)) {
                processMessage(this, new CommandMessage(content));
            } else {
                processMessage(this, new AppMessage(content));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, AppMessage appMessage) {
    }

    public void processMessage(Context context, SptDataMessage sptDataMessage) {
    }

    public void processMessage(Context context, CommandMessage commandMessage) {
    }
}
