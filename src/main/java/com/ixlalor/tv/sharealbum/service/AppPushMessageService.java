/*
 * Receives push messages through the mcssdk AppPushService and turns them into local broadcasts.
 * App and SptData messages go to optionPushMessage, which always passes the JSON content to
 * analyzeMessage. When isTop finds none of the listed packages in front, it also shows a
 * CloudAlbumDialog overlay that closes itself after five seconds. A click on the dialog opens
 * MainActivity. mAlbumDialog and mTimer are shared between successive messages and the Timer
 * thread. Command messages are only logged.
 */
package com.ixlalor.tv.sharealbum.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
import com.ixlalor.tv.sharealbum.ui.activity.MainActivity;
import com.ixlalor.tv.sharealbum.utils.LogUtil;
import com.ixlalor.tv.sharealbum.utils.ToastUtil;
import com.ixlalor.tv.sharealbum.widget.CloudAlbumDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AppPushMessageService extends AppPushService {
    private static final String TAG = "AppPushMessageService";

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        String content = appMessage.getContent();
        // App messages also toast their content; SptData messages arriving below are logged
        // without a toast.
        ToastUtil.show("Receive AppMessage:" + content);
        LogUtil.d(TAG, "App push Receive AppMessage:" + content);
        optionPushMessage(context, content);
    }

    private void optionPushMessage(Context context, String content) {
        // Both branches broadcast the message; the only difference is whether the dialog is shown.
        if (isTop(context)) {
            analyzeMessage(context, content);
        } else {
            analyzeMessage(context, content);
            // Only one dialog at a time: a message arriving while it shows is still broadcast but
            // does not restart the five-second timer.
            if (mAlbumDialog != null && mAlbumDialog.isShowing()) {
                return;
            }
            // Cancels a timer left from an earlier dialog so it cannot dismiss the new one early.
            if (null != mTimer) {
                mTimer.cancel();
                mTimer = null;
            }
            mAlbumDialog = new CloudAlbumDialog(context);
            // shown as an overlay window, outside any activity
            mAlbumDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            mAlbumDialog.setItemClickedListener(view -> {
                LogUtil.d(TAG, "on Item Click start Cloud Album");
                // NEW_TASK is needed because the context here is a service, not an activity.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("type", 3); // 跳云相册页面
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                context.startActivity(intent);
            });
            mAlbumDialog.show();
            // Timer fires once after 5 * 1000 = 5000 ms on the Timer's own thread, which dismisses
            // the dialog and clears both fields.
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mAlbumDialog != null) {
                        LogUtil.d(TAG, "dialog dismiss 5s later!!");
                        mAlbumDialog.dismiss();
                        mAlbumDialog = null;
                    }
                    // Clearing mTimer lets the next optionPushMessage see null and skip cancelling
                    // an already finished timer.
                    mTimer.cancel();
                    mTimer = null;
                }
            }, 5 * 1000);
        }
    }

    private Timer mTimer;
    private CloudAlbumDialog mAlbumDialog;

    /**
     * Same check as the receiver's foreground test, except that the system upgrade package also
     * counts as being on top here.
     */
    private boolean isTop(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(2);
            ComponentName cn = runningTaskInfos.get(0).topActivity;
            String packageName = cn.getPackageName();
            String activtityName = cn.toString();

            LogUtil.d(TAG, "packageName 0 ,activtityName : " + packageName + "," + activtityName);
            if (packageName.equals("com.ixlalor.tv.sharealbum") || packageName.equals("com.android.gallery3d") || packageName.equals("com.ixlalor.tv.systemupgrade")) {
                return true;
            }
            int positon = activtityName.indexOf("TargetDiskChooser");
            if (positon >= 0) {
                cn = runningTaskInfos.get(1).topActivity;
                packageName = cn.getPackageName();
                LogUtil.d(TAG, "packageName 1 ,activtityName : " + packageName);
                if (packageName.equals("com.ixlalor.tv.sharealbum")) {
                    return true;
                }
            }

        } catch (Exception e) {
            LogUtil.d(TAG, "===exception package===" + e.getMessage());
        }
        return false;
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        super.processMessage(context, sptDataMessage);
        String content = sptDataMessage.getContent();
        LogUtil.d(TAG, "App push Receive SptDataMessage:" + content);
        optionPushMessage(context, content);
    }

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        // Command messages are logged but not routed through optionPushMessage, so they neither
        // broadcast nor show the dialog.
        super.processMessage(context, commandMessage);
        String content = commandMessage.getContent();
        LogUtil.d(TAG, "App push Receive CommandMessage:" + content);
    }

    /**
     * Expects JSON with an "op" field: "sync" maps to the PUSH action; "switchStatus" reads
     * "content" as a nested JSON string whose "Status" 0 or 1 picks the close or open action. For
     * example {"op":"switchStatus","content":"{\"Status\":1}"} sends PUSH_SWITCH_OPEN_ACTION.
     */
    private void analyzeMessage(Context context, String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            String op = json.getString("op");
            Intent intent = new Intent();
            if ("sync".equals(op)) {
                intent.setAction("com.ixlalor.filemanager.action.PUSH");
            } else if ("switchStatus".equals(op)) {
                String content = json.getString("content");
                JSONObject contentObject = new JSONObject(content);
                int status = contentObject.getInt("Status");
                if (status == 0) {
                    intent.setAction("com.ixlalor.filemanager.action.PUSH_SWITCH_CLOSE_ACTION");
                } else if (status == 1) {
                    intent.setAction("com.ixlalor.filemanager.action.PUSH_SWITCH_OPEN_ACTION");
                }
            }
            // Any other op or Status still sends an intent with no action; a parse error skips the
            // broadcast and is only printed.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
