/*
 * Runs an account-based sign-in and then hands the app's credentials to an authorizer. init must
 * run first, because it stores the application context, AccountManager, auth type and client
 * credentials in static fields that isLogin and the login task read. authorize records the
 * callback on the singleton and queues a LoginTask on a fixed pool. The task either finds an
 * existing account or asks AccountManager to add one and blocks until the result callback wakes
 * it. On success it passes a Bundle of credentials to AuthAuthorizer, while failures reach the
 * callback through onError and onFailure.
 */
package com.ixlalor.tv.library.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixlalor.tv.library.auth.callback.IAuthAccessTokenCallback;
import com.ixlalor.tv.library.auth.launch.AuthAuthorizer;
import com.ixlalor.tv.library.auth.type.AuthType;
import com.ixlalor.tv.library.auth.util.Logger;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AuthSdk {
    /**
     * Key under which the account result bundle is expected to carry the token.
     */
    private static final String KEY_ACCESSTOKEN = "accessToken";
    /**
     * Keys of the Bundle passed to AuthAuthorizer after a successful login.
     */
    public static final String KEY_AUTH_REQ = "auth_req";
    public static final String KEY_CLIENT_ID = "appId";
    public static final String KEY_CLIENT_SECRET = "clientSecret";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_PRIVATE_KEY = "privateKey";
    public static final String KEY_STATE = "state";
    private static String clientId = null;
    private static String clientSecret = null;
    private static Context sAppCtx = null;
    private static AuthSdk instance = null;
    private static AuthType sAuthType;
    private static AccountManager sAccountManager;
    /**
     * Shared by every queued task and replaced by each authorize call, so a task still running
     * reports to the most recently set callback.
     */
    private IAuthAccessTokenCallback mAuthAccessTokenCallback;
    /**
     * Each authorize call queues one task; up to nThreads logins run at once.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(nThreads);
    private static final int nThreads = 5;
    private static String privateKey;
    private static final String TAG = AuthSdk.class.getSimpleName();

    private AuthSdk() {
    }

    /**
     * A null context leaves all static state unchanged.
     */
    public static void init(Context context, AuthType authType, String clientId, String clientSecret, String privateKey) {
        if (context != null) {
            sAppCtx = context.getApplicationContext();
            sAccountManager = AccountManager.get(sAppCtx);
            sAuthType = authType;
            AuthSdk.clientId = clientId;
            AuthSdk.clientSecret = clientSecret;
            AuthSdk.privateKey = privateKey;
        }
    }

    /**
     * Lazily creates the single instance; init does not depend on it and may run before or after
     * it.
     */
    public static AuthSdk getInstance() {
        if (instance == null) {
            synchronized (AuthSdk.class) {
                if (instance == null) {
                    instance = new AuthSdk();
                }
            }
        }
        return instance;
    }

    public Context getApplicationContext() {
        return sAppCtx;
    }

    /**
     * Returns at once, and the login runs on a pool thread.
     */
    public void authorize(Activity activity, IAuthAccessTokenCallback callback) {
        mAuthAccessTokenCallback = callback;
        mExecutor.execute(new LoginTask(activity, clientId, clientSecret, privateKey));
    }

    public IAuthAccessTokenCallback getAuthAccessTokenCallback() {
        return mAuthAccessTokenCallback;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    /**
     * True when at least one account of the type used by LoginTask is registered on the device.
     */
    public boolean isLogin() {
        Account[] accounts = sAccountManager.getAccountsByType("com.oneplustv.account");
        return accounts != null && accounts.length > 0;
    }

    /**
     * Runs one login on a pool thread; its accessToken and loggedIn fields are written by the
     * AccountManager callback and read by this thread after it wakes.
     */
    private class LoginTask implements Runnable {
        private String accessToken;
        private String authError;
        private String apiKey;
        private String extraInfo;
        private final Object lock = new Object();
        private boolean loggedIn = false;
        private String clientId;
        private String clientSecret;
        private String state;
        private String privateKey;
        private Activity activity;

        public LoginTask(Activity activity, String clientId, String clientSecret, String privateKey) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            // Fixed state value sent to the authorizer along with the credentials.
            this.state = "optv";
            this.privateKey = privateKey;
            this.activity = activity;
        }

        @Override
        public void run() {
            //已经登录
            if (AuthSdk.getInstance().isLogin()) {
                this.loggedIn = true;
            } else {
                // The lock is held from addAccount until wait releases it, so the callback's
                // synchronized notify cannot run before this thread is waiting.
                synchronized (this.lock) {
                    Bundle options = new Bundle();
                    options.putBoolean("from_auth_sdk", true);
                    // With a null handler, AccountManager delivers the callback on the main
                    // thread, which leaves this pool thread free to block below.
                    sAccountManager.addAccount("com.oneplustv.account",
                            "Full access", null, options, activity,
                            new AccountManagerCallback<Bundle>() {
                                @Override
                                public void run(AccountManagerFuture<Bundle> future) {
                                    Logger.d(TAG, "addAccount: onResponse...");
                                    if (future != null) {
                                        try {
                                            // getResult throws the three checked exceptions
                                            // handled below; a null bundle leaves loggedIn false
                                            // without any failure callback.
                                            Bundle bnd = future.getResult();
                                            if (bnd != null) {
                                                accessToken = bnd.getString(KEY_ACCESSTOKEN);
                                                Logger.d(TAG, "accessToken received: " + !TextUtils.isEmpty(accessToken));
                                                // A result bundle without a token is reported as
                                                // an authenticator failure.
                                                if (!TextUtils.isEmpty(accessToken)) {
                                                    loggedIn = true;
                                                } else {
                                                    notifyFailure(String.valueOf(1002), "Authenticator Exception!");
                                                }
                                            }
                                        } catch (AuthenticatorException e) {
                                            // Each exception sends onError first and then
                                            // onFailure with a code: 1002 for an authenticator
                                            // failure, 1001 for a cancel, 1003 for I/O.
                                            e.printStackTrace();
                                            Logger.w(TAG, "AuthenticatorException: android.accounts.AuthenticatorException");
                                            notifyError(e);
                                            notifyFailure(String.valueOf(1002), "Authenticator Exception!");
                                        } catch (OperationCanceledException e) {
                                            e.printStackTrace();
                                            Logger.w(TAG, "OperationCanceledException: android.accounts.AuthenticatorException");
                                            notifyError(e);
                                            notifyFailure(String.valueOf(1001), "Authentication is canceled by user!");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Logger.w(TAG, "IOException: " + e.getMessage());
                                            notifyError(e);
                                            notifyFailure(String.valueOf(1003), "IOException");
                                        }
                                    } else {
                                        // A null future reports nothing to the callback, but the
                                        // thread is still woken below with loggedIn false.
                                        Logger.w(TAG, "addAccount: future is null!");
                                    }
                                    Logger.d(TAG, "addAccount: notify");
                                    // Wake the worker thread waiting for the login result
                                    synchronized (lock) {
                                        lock.notify();
                                    }
                                }
                            }, null);
                    try {
                        Logger.d(TAG, "addAccount: wait");
                        // If interrupted, the task goes on with whatever loggedIn holds, which is
                        // false unless the callback already set it.
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Logger.d(TAG, "login result: " + loggedIn);
            // An existing account skips addAccount entirely and goes straight to the authorizer
            // with the stored credentials.
            if (loggedIn) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_AUTH_REQ, true);
                bundle.putString(KEY_CLIENT_ID, clientId);
                bundle.putString(KEY_STATE, state);
                bundle.putString(KEY_CLIENT_SECRET, clientSecret);
                bundle.putString(KEY_PRIVATE_KEY, privateKey);
                bundle.putString(KEY_PACKAGE_NAME, sAppCtx.getPackageName());
                // A new authorizer is built for each successful login, using the auth type given
                // to init.
                AuthAuthorizer authAuthorizer = new AuthAuthorizer(sAuthType);
                authAuthorizer.authorize(bundle);
            }
        }


        /**
         * Runs on whichever thread calls it, here the AccountManager callback thread; nothing is
         * sent when no callback is set.
         */
        public void notifyError(Throwable t) {
            //TODO: 需不需要在主线程回调?
            if (mAuthAccessTokenCallback != null) {
                mAuthAccessTokenCallback.onError(t);
            }
        }

        public void notifyFailure(String errorCode, String errorMessage) {
            //TODO: 需不需要在主线程回调?
            if (mAuthAccessTokenCallback != null) {
                mAuthAccessTokenCallback.onFailure(errorCode, errorMessage);
            }
        }
    }
}
