/*
 * Reacts to broadcasts by intent action. An account logout action destroys
 * FileRequestParamManager's instance and removes the stored "heytap_token" preference. Any other
 * action pops up a CloudAlbumDialog as an overlay window, whose item clicks only show a toast.
 * isFileManagerTop inspects the foreground task through mContext, which is set only in onReceive,
 * so it depends on a prior onReceive.
 */
package com.ixlalor.tv.sharealbum.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.ixlalor.tv.sharealbum.manager.FileRequestParamManager;
import com.ixlalor.tv.sharealbum.utils.LogUtil;
import com.ixlalor.tv.sharealbum.utils.SharedPreferencesUtil;
import com.ixlalor.tv.sharealbum.utils.ToastUtil;
import com.ixlalor.tv.sharealbum.widget.CloudAlbumDialog;

import java.util.List;

public class CloudAlbumReceiver extends BroadcastReceiver {
    /**
     * Log tag does not match the class name; this receiver's logs appear under "MountReceiver".
     */
    private static final String TAG = "MountReceiver";
    /**
     * Holds the dialog from the latest non-logout broadcast; each such broadcast replaces it with
     * a new instance.
     */
    private CloudAlbumDialog mAlbumDialog;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG, "onReceive called, intent action:" + intent.getAction());
        mContext = context;
        // The intent must carry an action, since getAction() is dereferenced directly.
        if (intent.getAction().equals("com.ixlalor.tv.android.account.action.ACCOUNT_LOGOUT")) {
            LogUtil.d(TAG, "login out");
            FileRequestParamManager.getInstance().destroy();
            SharedPreferencesUtil.removePreference(context, "heytap_token");
        } else {
            // Every action other than logout ends up here, so any action this receiver is
            // registered for shows the dialog.
            mAlbumDialog = new CloudAlbumDialog(context);
            // shown as an overlay window, outside any activity
            mAlbumDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            mAlbumDialog.setItemClickedListener(new CloudAlbumDialog.OnItemClickedListener() {
                @Override
                public void onItemClicked(View view) {
                    ToastUtil.show("OnItem Click");
                }
            });
            mAlbumDialog.show();
        }

    }


    /**
     * True when the top activity belongs to this app or the gallery package, or when the top
     * activity name contains "TargetDiskChooser" and the next task's top activity belongs to this
     * app; any exception, such as an empty task list, yields false.
     */
    private boolean isFileManagerTop() {
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(2);
            ComponentName cn = runningTaskInfos.get(0).topActivity;
            String packageName = cn.getPackageName();
            String activtityName = cn.toString();
            LogUtil.d(TAG, "packageName 0 ,activtityName : " + packageName + "," + activtityName);
            if (packageName.equals("com.ixlalor.tv.sharealbum") || packageName.equals("com.android.gallery3d")) {
                return true;
            }
            // ComponentName.toString includes package and class name, so the search matches on
            // either.
            int positon = activtityName.indexOf("TargetDiskChooser");
            if (positon >= 0) {
                // With only one running task this get(1) throws IndexOutOfBoundsException, which
                // the catch below turns into false.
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

}
