/*
 * Handles the three mcssdk PushService message types the same way: each calls the superclass, then
 * shows the message content in a toast and logs it under the "test" tag. Nothing is parsed,
 * broadcast or shown beyond that, unlike the app push service.
 */
package com.ixlalor.tv.sharealbum.service;

import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
import com.ixlalor.tv.sharealbum.utils.LogUtil;
import com.ixlalor.tv.sharealbum.utils.ToastUtil;

public class PushMessageService extends PushService {
    /**
     * Unlike AppPushMessageService, app messages here are never parsed and do not trigger the
     * dialog.
     */
    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        String content = appMessage.getContent();
        ToastUtil.show("Receive AppMessage:" + content);
        LogUtil.d("test", "Receive AppMessage:" + content);
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        super.processMessage(context, sptDataMessage);
        String content = sptDataMessage.getContent();
        ToastUtil.show("Receive SptDataMessage:" + content);
        LogUtil.d("test", "Receive SptDataMessage:" + content);
    }

    /**
     * Command messages are toasted here, whereas the app push service only logs them.
     */
    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
        String content = commandMessage.getContent();
        ToastUtil.show("Receive CommandMessage:" + content);
        LogUtil.d("test", "Receive CommandMessage:" + content);
    }
}
