/*
 * Announces login, logout and account-state changes as broadcasts. Each sender logs, builds an
 * Intent carrying only its action string, adds the same flag and hands the Intent to the given
 * Context. No extras are attached, so receivers learn only which event occurred.
 */
package com.ixlalor.tv.library.account.broadcast;

import android.content.Context;
import android.content.Intent;

import com.ixlalor.tv.library.account.util.Logger;

public class AccountBroadcastUtil {

    private static final String TAG = AccountBroadcastUtil.class.getSimpleName();

    /**
     * Receivers must register for these exact strings to hear the events.
     */
    public final static String ACT_ACCOUNT_LOGIN = "com.ixlalor.tv.android.account.action.ACCOUNT_LOGIN";
    public final static String ACT_ACCOUNT_LOGOUT = "com.ixlalor.tv.android.account.action.ACCOUNT_LOGOUT";
    public final static String ACT_ACCOUNT_STATE_CHANGED = "com.ixlalor.tv.android.account.action.ACCOUNT_STATE_CHANGED";

    public final static void sendBroadcastAccountLogin(Context context) {
        Logger.d(TAG, "sendBroadcastAccountLogin");
        final Intent intent = new Intent(ACT_ACCOUNT_LOGIN);
        /* hidden Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND */
        intent.addFlags(16777216);
        // sendBroadcast returns at once, and receivers run afterwards.
        context.sendBroadcast(intent);
    }

    public final static void sendBroadcastAccountLogout(Context context) {
        Logger.d(TAG, "sendBroadcastAccountLogout");
        final Intent intent = new Intent(ACT_ACCOUNT_LOGOUT);
        /* hidden Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND */
        intent.addFlags(16777216);
        context.sendBroadcast(intent);
    }

    public final static void sendBroadcastAccountChanged(Context context) {
        Logger.d(TAG, "sendBroadcastAccountChanged");
        final Intent intent = new Intent(ACT_ACCOUNT_STATE_CHANGED);
        /* hidden Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND */
        intent.addFlags(16777216);
        context.sendBroadcast(intent);
    }
}
