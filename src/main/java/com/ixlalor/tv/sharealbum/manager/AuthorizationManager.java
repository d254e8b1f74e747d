/*
 * Checks whether the device holds an account of one fixed type, and starts authorization through
 * AuthSdk, which reports the outcome to the caller's IAuthAccessTokenCallback. The nested abstract
 * callback only logs each event, so callers override just the events they act on.
 */
package com.ixlalor.tv.sharealbum.manager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.ixlalor.tv.library.auth.AuthSdk;
import com.ixlalor.tv.library.auth.callback.IAuthAccessTokenCallback;
import com.ixlalor.tv.library.auth.type.AuthType;
import com.ixlalor.tv.sharealbum.utils.LogUtil;

public class AuthorizationManager {

    private static final String clientId = "tv";

    private static final String clientSecret = "YOUR_CLIENT_SECRET";
    private static final String ACCOUNT_TYPE = "com.oneplustv.account";

    private static final String TAG = "AuthorizationManager";

    /**
     * Returns true when AccountManager holds one or more accounts of ACCOUNT_TYPE; no network call
     * is made.
     */
    public boolean isLogin(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0;

    }

    public void authorize(Activity activity, IAuthAccessTokenCallback callback) {

        try {

            // init runs on every call and comes before getInstance(), so authorize uses an SDK set
            // up with this client id and the current activity.
            AuthSdk.init(activity, AuthType.T_HEY_TAP, clientId, clientSecret, null);
            AuthSdk.getInstance().authorize(activity, callback);

        } catch (Exception e) {

        }

    }

    /**
     * Each of the four overrides only writes a log line; subclasses replace the ones they need.
     */
    public static abstract class AuthAccessTokenCallback implements IAuthAccessTokenCallback {

        @Override
        public void onSuccess() {
            LogUtil.d(AuthorizationManager.TAG, "onSuccess");
        }

        @Override
        public void onFailure(String code, String message) {
            LogUtil.e(AuthorizationManager.TAG, "onFailure " + message);
        }

        @Override
        public void onError(Throwable throwable) {
            LogUtil.e(AuthorizationManager.TAG, "onError ");
        }

        @Override
        public void onComplete() {
            LogUtil.d(AuthorizationManager.TAG, "onComplete ");
        }
    }

}
