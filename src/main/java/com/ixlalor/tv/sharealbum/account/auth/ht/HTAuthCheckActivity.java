/*
 * Checks whether the requesting package has HT authorization, then either opens the authorization
 * screen or broadcasts an HT access token. onCreate reads the caller's extras and builds a
 * progress dialog. Each onResume queues one check on a single background thread: network, then
 * local and network authorization, then a token from the local account or from registering the
 * package. Every result or error goes out as an ACTION_AUTH_GOT_ACCESS_TOKEN broadcast aimed at
 * the caller's package. Between onStart and onStop, a close broadcast dismisses the dialog and
 * finishes with RESULT_OK.
 */
package com.ixlalor.tv.sharealbum.account.auth.ht;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.util.HTCommonUtil;
import com.ixlalor.tv.library.account.util.HandlerUtils;
import com.ixlalor.tv.sharealbum.account.R;
import com.ixlalor.tv.sharealbum.account.util.AuthErrorCode;
import com.ixlalor.tv.sharealbum.account.util.Logger;
import com.ixlalor.tv.sharealbum.account.util.NetworkUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Checks whether the requesting package has obtained the HT user authorization.
 * 1. If the network is not connected, an error (10005000) is broadcast.
 * 2. If the package has not obtained the HT user authorization (checked locally, then
 * through the network), the HT authorization screen is displayed.
 * 3. If the package has obtained the HT user authorization, the HT access token is broadcast:
 * taken from the local account if the user is logged in to HT, otherwise obtained
 * from the server by registering the package.
 */
public class HTAuthCheckActivity extends Activity {
    private static final String TAG = HTAuthCheckActivity.class.getSimpleName();

    /**
     * Error code sent both when the network check throws and when the register call reports
     * onError, with the exception message as the description.
     */
    private static final String AUTH_EXP_ERROR_CODE = "10005000";
    private static final String ACTION_AUTH_GOT_ACCESS_TOKEN = "com.ixlalor.tv.android.ACTION_AUTH_GOT_ACCESS_TOKEN";
    private static final String ACTION_CLOSE_AUTH_PAGE = "com.ixlalor.tv.android.ACTION_AUTH_ACTIVITY_CLOSE";

    /**
     * Filled in parseIntent from the launching intent's extras; each stays null when its extra is
     * absent. Only packageName drives the checks and the broadcast target; the others only reach
     * the log.
     */
    private String clientId;
    private String clientSecret;
    private String privateKey;
    private String packageName;
    private String state;

    /**
     * Set on the executor thread each time onResume's check runs, so they hold the result of the
     * latest check.
     */
    private boolean isHTAuthed = false;
    private boolean isLoginHT = false;

    private BroadcastReceiver mCloseReceiver;
    private Dialog mProgressDialog;

    /**
     * A single thread, so checks queued by repeated onResume calls run one after another, never in
     * parallel; onDestroy shuts it down.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_eros_vip_information_layout);
        parseIntent();
        initDialog();
        // Created once here but registered in onStart and unregistered in onStop, so close
        // broadcasts are only handled while the activity is started.
        mCloseReceiver = new CloseActivityReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE_AUTH_PAGE);
        registerReceiver(mCloseReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mCloseReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mExecutor.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown on the main thread before the task is queued; the task's branches close it later
        // through closeProgressDialog.
        showProgressDialog();
        // The checks run off the main thread because they can reach the network, such as the
        // network authorization check and the package registration.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //checkNetwork.
                    NetworkUtil.checkNetworkConnected(HTAuthCheckActivity.this);
                } catch (Exception e) {
                    // If the network check throws, the error is broadcast with the exception's
                    // message and the task returns before any authorization check.
                    Intent intent = new Intent(ACTION_AUTH_GOT_ACCESS_TOKEN);
                    intent.putExtra("error", AUTH_EXP_ERROR_CODE);
                    intent.putExtra("error_description", e.getMessage());
                    sendAccessTokenGotBroadcast(intent);
                    return;
                }

                // The local check comes first; the network check, using the account SDK's access
                // token, runs only when the local one returns false.
                isHTAuthed = HTCommonUtil.checkAuthAppFromLocal(packageName);
                Logger.d(TAG, "checkAuthAppFromLocal: isHTAuthed=" + isHTAuthed);
                if (!isHTAuthed) {
                    String accessToken = AccountSdk.getInstance(HTAuthCheckActivity.this).getAccessToken();
                    isHTAuthed = HTCommonUtil.checkAuthAppFromNetwork(accessToken, packageName);
                    Logger.d(TAG, "checkAuthAppFromNetwork: isHTAuthed=" + isHTAuthed);
                }

                // Not authorized: hand packageName to HTAuthorizationActivity and finish this
                // activity, so no token broadcast is sent from here.
                if (!isHTAuthed) {
                    Logger.d(TAG, "show TOS dialog");
                    closeProgressDialog();
                    Intent intent = new Intent(HTAuthCheckActivity.this, HTAuthorizationActivity.class);
                    intent.putExtra("packageName", packageName);
                    startActivity(intent);
                    finish();
                } else {
                    isLoginHT = HTCommonUtil.checkLocalHT();
                    Logger.d(TAG, "isLoginHT=" + isLoginHT);
                    // Logged in to HT locally: the stored ht_token field is broadcast directly,
                    // even when it is empty, without any server call.
                    if (isLoginHT) {
                        String localHTToken = AccountSdk.getInstance(HTAuthCheckActivity.this).getAccountField("ht_token");
                        Logger.d(TAG, "local htToken=" + (TextUtils.isEmpty(localHTToken) ? "empty" : "***"));
                        Intent intent = new Intent(ACTION_AUTH_GOT_ACCESS_TOKEN);
                        intent.putExtra("access_token", localHTToken);
                        sendAccessTokenGotBroadcast(intent);
                        closeProgressDialog();
                    } else {
                        // Not logged in locally: the package is registered with the server. The
                        // callback keeps the token from onHTToken, and onSuccess broadcasts it.
                        HTCommonUtil.authHTRegisterPackage(packageName, true, "IN", new HTCommonUtil.IHTTokenCallback() {
                            // Starts empty and is replaced only by a non-empty token, so onSuccess
                            // without a usable onHTToken broadcasts an empty access_token.
                            private String htToken = "";

                            @Override
                            public void onHTToken(String token) {
                                if (!TextUtils.isEmpty(token)) {
                                    htToken = token;
                                    Logger.d(TAG, "network htToken=***");
                                }
                            }

                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent(ACTION_AUTH_GOT_ACCESS_TOKEN);
                                intent.putExtra("access_token", htToken);
                                sendAccessTokenGotBroadcast(intent);
                            }

                            @Override
                            public void onFailure(String errorCode, String errorDescription) {
                                // The server's own error code and description are passed through
                                // unchanged, unlike onError, which uses AUTH_EXP_ERROR_CODE.
                                Intent intent = new Intent(ACTION_AUTH_GOT_ACCESS_TOKEN);
                                intent.putExtra("error", errorCode);
                                intent.putExtra("error_description", errorDescription);
                                sendAccessTokenGotBroadcast(intent);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Intent intent = new Intent(ACTION_AUTH_GOT_ACCESS_TOKEN);
                                intent.putExtra("error", AUTH_EXP_ERROR_CODE);
                                intent.putExtra("error_description", e.getMessage());
                                sendAccessTokenGotBroadcast(intent);
                            }

                            @Override
                            public void onComplete() {
                                // Only closes the dialog; every broadcast for this branch comes
                                // from onSuccess, onFailure or onError.
                                closeProgressDialog();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Each field is assigned only when its extra is present, so a missing extra leaves the earlier
     * value, which is null on first creation.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("appId")) {
                clientId = intent.getStringExtra("appId");
            }
            if (intent.hasExtra("clientSecret")) {
                clientSecret = intent.getStringExtra("clientSecret");
            }
            if (intent.hasExtra("privateKey")) {
                privateKey = intent.getStringExtra("privateKey");
            }
            if (intent.hasExtra("packageName")) {
                packageName = intent.getStringExtra("packageName");
            }
            if (intent.hasExtra("state")) {
                state = intent.getStringExtra("state");
            }
        }

        // secrets are masked so they never reach the log
        Logger.d(TAG, "\nci=" + clientId + "\ncs=" + (TextUtils.isEmpty(clientSecret) ? clientSecret : "***")
            + "\npk=" + (TextUtils.isEmpty(privateKey) ? privateKey : "***")
            + "\npkg=" + packageName + "\nstate=" + state);
    }

    /**
     * LayoutParams take pixels, so the dialog view is 120 by 120 pixels whatever the screen
     * density; cancelable lets the user dismiss it with back.
     */
    private void initDialog() {
        mProgressDialog = new Dialog(this, com.ixlalor.tv.library.account.R.style.CustomProgressDialog);
        View view = LayoutInflater.from(this).inflate(com.ixlalor.tv.library.account.R.layout.dialog_custom_progress, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(120, 120);
        mProgressDialog.setContentView(view, params);
        mProgressDialog.setCancelable(true);
    }

    private void showProgressDialog() {
        // Guards against null, while closeProgressDialog has no guard and relies on initDialog
        // having run in onCreate.
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    /**
     * Called from the executor thread, from the registration callback and from the close receiver;
     * it dismisses only a showing dialog, so repeated calls do nothing.
     */
    private void closeProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void sendAccessTokenGotBroadcast(final Intent intent) {
        // setPackage limits delivery to the caller's package; when packageName is empty, the
        // broadcast goes to any receiver of the action.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // Sending is handed to HandlerUtils.runUITask, so callers on the executor thread and on
        // the main thread use the same path.
        HandlerUtils.runUITask(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back press broadcasts the cancel code and message to the caller before the default
        // handling finishes the activity.
        Intent intent = new Intent(ACTION_AUTH_GOT_ACCESS_TOKEN);
        intent.putExtra("error", String.valueOf(AuthErrorCode.AUTH_CODE_CANCEL));
        intent.putExtra("error_description", AuthErrorCode.AUTH_MSG_CANCEL);
        sendAccessTokenGotBroadcast(intent);
        super.onBackPressed();
    }

    /**
     * Lets another component close this screen by broadcasting ACTION_CLOSE_AUTH_PAGE; the dialog
     * is dismissed first so it does not outlive the finished activity.
     */
    private class CloseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "CloseActivityReceiver:: onReceiver, action=" + intent.getAction());
            if (ACTION_CLOSE_AUTH_PAGE.equals(intent.getAction())) {
                Logger.d(TAG, "CloseActivityReceiver:: onReceiver, finish AuthActivity!");
                closeProgressDialog();
                HTAuthCheckActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }
}
