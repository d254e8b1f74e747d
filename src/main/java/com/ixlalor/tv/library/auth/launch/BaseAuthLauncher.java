/*
 * Shared flow for auth launchers: a subclass registers the token receiver, builds an intent from
 * the request bundle and starts the auth page. When the page broadcasts ACTION_GOT_ACCESS_TOKEN,
 * the receiver turns the extras into callback calls, unregisters itself and broadcasts
 * ACTION_ACTIVITY_CLOSE. The callback is read from AuthSdk once, when the launcher is constructed.
 */
package com.ixlalor.tv.library.auth.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ixlalor.tv.library.auth.AuthSdk;
import com.ixlalor.tv.library.auth.callback.IAuthAccessTokenCallback;
import com.ixlalor.tv.library.auth.gateway.model.AccessTokenData;

public abstract class BaseAuthLauncher {

    protected static final String PACKAGE_NAME = "com.ixlalor.tv.android.account";
    protected static final String ACCOUNT_LIST_ACTIVITY = "com.ixlalor.tv.android.account.activity.auth.AccountListActivity";
    protected static final String ACTION_AUTH_ACCOUNT_LIST = "com.ixlalor.tv.android.ACTION_AUTH_ACCOUNT_LIST";
    protected static final String ACTION_AUTH_ACCOUNT_LIST_V2 = "com.ixlalor.tv.android.ACTION_AUTH_ACCOUNT_LIST_V2";
    protected static final String ACTION_AUTH_HT_PAGE = "com.ixlalor.tv.android.ACTION_AUTH_HT_PAGE";
    protected static final String ACTION_GOT_ACCESS_TOKEN = "com.ixlalor.tv.android.ACTION_AUTH_GOT_ACCESS_TOKEN";
    protected static final String ACTION_ACTIVITY_CLOSE = "com.ixlalor.tv.android.ACTION_AUTH_ACTIVITY_CLOSE";

    /**
     * One receiver per launcher instance; registering and unregistering must happen on this same
     * object.
     */
    protected BroadcastReceiver accessTokenReceiver = new AccessTokenReceiver();
    /**
     * Captured at construction, so a callback set in AuthSdk after this launcher exists is not
     * seen by it; a null callback only skips the callbacks, not the cleanup below.
     */
    protected IAuthAccessTokenCallback accessTokenCallback = AuthSdk.getInstance().getAuthAccessTokenCallback();

    public abstract void startAuth(Bundle bundle);

    /**
     * 处理授权结果广播，回调结果后注销receiver并通知关闭授权页面
     */
    private void onAuthResult(Intent intent) {
        // Success is decided solely by the absence of an "error" extra; an intent with neither
        // "error" nor "access_token" counts as success with a null token.
        boolean isSuccessful = !intent.hasExtra("error");
        if (null != accessTokenCallback) {
            if (isSuccessful) {
                AccessTokenData data = new AccessTokenData();
                data.setAccessToken(intent.getStringExtra("access_token"));
                accessTokenCallback.onAuthAccessToken(data);
                accessTokenCallback.onSuccess();
            } else {
                String error = intent.getStringExtra("error");
                String errorMsg = intent.getStringExtra("error_description");
                accessTokenCallback.onFailure(error, errorMsg);
            }
            // Runs after either branch, so onComplete follows onSuccess or onFailure on every
            // delivered result.
            accessTokenCallback.onComplete();
        }

        // Unregisters after the first result, so each registration handles one token broadcast.
        AuthSdk.getInstance().getApplicationContext().unregisterReceiver(accessTokenReceiver);
        AuthSdk.getInstance().getApplicationContext().sendBroadcast(new Intent(ACTION_ACTIVITY_CLOSE));
    }

    /**
     * Subclasses call this before starting the page; onAuthResult undoes it.
     */
    protected void registerResultReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GOT_ACCESS_TOKEN);
        AuthSdk.getInstance().getApplicationContext().registerReceiver(accessTokenReceiver, intentFilter);
    }

    /**
     * 构建跳转的Intent
     */
    protected Intent buildAuthIntent(String action, Bundle authParam) {//NOSONAR
        // Copies six request values; a key missing from the bundle yields false for "auth_req" and
        // null for the strings.
        Intent intent = new Intent(action);
        intent.putExtra("auth_req", authParam.getBoolean("auth_req"));
        intent.putExtra("appId", authParam.getString("appId"));
        intent.putExtra("state", authParam.getString("state"));
        intent.putExtra("clientSecret", authParam.getString("clientSecret"));
        intent.putExtra("privateKey", authParam.getString("privateKey"));
        intent.putExtra("packageName", authParam.getString("packageName"));
        intent.setPackage("com.ixlalor.tv.sharealbum");
        // Needed because the activity is started from the application context rather than from an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private class AccessTokenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            // Any other action is ignored and leaves the receiver registered.
            if (ACTION_GOT_ACCESS_TOKEN.equals(intent.getAction())) {
                onAuthResult(intent);
            }
        }
    }
}
