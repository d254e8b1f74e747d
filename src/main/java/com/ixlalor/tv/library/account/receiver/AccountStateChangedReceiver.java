/*
 * Receives account broadcasts and compares the intent action with three fixed actions for login,
 * logout and state change. Each match only logs the action; no store or state is touched, and any
 * other action is ignored after the first log line.
 */
package com.ixlalor.tv.library.account.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlalor.tv.library.account.util.Logger;

public class AccountStateChangedReceiver extends BroadcastReceiver {

    private static final String TAG = AccountStateChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "onReceive...");

        // getAction can return null; calling equals on the constant side keeps the comparisons
        // below from throwing.
        String action = intent.getAction();
        if ("com.ixlalor.tv.android.account.action.ACCOUNT_LOGIN".equals(action)) {
            Logger.d(TAG, "action=" + action);

        } else if ("com.ixlalor.tv.android.account.action.ACCOUNT_LOGOUT".equals(action)) {
            Logger.d(TAG, "action=" + action);

        }else if ("com.ixlalor.tv.android.account.action.ACCOUNT_STATE_CHANGED".equals(action)) {
            Logger.d(TAG, "action=" + action);

        }
    }
}
