/*
 * Shows an authorization page for another app. It reads that app's id, state, secrets and package
 * from the launching intent, shows the signed-in account name, and on a button press requests an
 * authorization code through AuthApi.authCodeV2. The callback collects either the code, state and
 * scope or an error pair in onAuthCode, and then onSuccess or onFailure packs them into an
 * ACTION_AUTH_CODE broadcast that is delivered only to the requesting package. A progress dialog
 * covers the request and is dismissed by the callback that ends it. The page closes itself when an
 * ACTION_AUTH_ACTIVITY_CLOSE broadcast arrives while it is started.
 */
package com.ixlalor.tv.sharealbum.account.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.callback.IAuthCodeCallback;
import com.ixlalor.tv.library.account.common.activity.CopyrightActivity;
import com.ixlalor.tv.library.account.model.AuthCodeData;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.AuthApi;
import com.ixlalor.tv.library.account.retrofit.params.AuthCodeParam;
import com.ixlalor.tv.library.account.util.HandlerUtils;
import com.ixlalor.tv.sharealbum.account.R;
import com.ixlalor.tv.sharealbum.account.util.Logger;

public class AuthActivity extends Activity {
    private static final String TAG = AuthActivity.class.getSimpleName();

    /**
     * Broadcast action that closes this page; the receiver listens for it only between onStart and
     * onStop.
     */
    private static final String ACTION_CLOSE_AUTH_PAGE = "com.ixlalor.tv.android.ACTION_AUTH_ACTIVITY_CLOSE";
    /**
     * Action of the result broadcast; its extras are either auth_code, state and scope, or error
     * and error_description.
     */
    private static final String ACTION_AUTH_CODE_GAIN = "com.ixlalor.tv.android.ACTION_AUTH_CODE";

    /**
     * Fixed code put in the error extra when the request ends with a thrown error instead of an
     * error reply.
     */
    private static final String AUTH_EXP_ERROR_CODE = "10005000";

    /**
     * Set from the auth_req extra; while false, none of the auth fields below are read and they
     * stay null, so a later request is built with null values.
     */
    private boolean authReq;
    private String authAppId;
    /**
     * Starts as the caller's state and is replaced by the state returned in onAuthCode, so the
     * success broadcast echoes the state the server sent back.
     */
    private String authState;
    private String authClientSecret;
    private String authPrivateKey;
    /**
     * Only this package receives result broadcasts; when it is null or empty, results are dropped.
     */
    private String authPackageName;

    private TextView mAccountNameTv;
    private Button mAuthBtn;
    private TextView mPrivacyPolicyTv;
    private TextView mTermsUseTv;
    private BroadcastReceiver mCloseReceiver;
    /**
     * Context handed to AuthApi; it is assigned in onResume, before the user can press the auth
     * button.
     */
    private Context mSelfCtx;

    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_auth_page);


        Intent intent = getIntent();
        if (intent != null) {
            authReq = intent.getBooleanExtra("auth_req", false);
            if (authReq) {
                authAppId = intent.getStringExtra("appId");
                authState = intent.getStringExtra("state");
                authClientSecret = intent.getStringExtra("clientSecret");
                authPrivateKey = intent.getStringExtra("privateKey");
                authPackageName = intent.getStringExtra("packageName");
            }
            // Only the app id and state are logged; the secrets and the key stay out of the log.
            Logger.d(TAG, "appId=" + authAppId + ", state=" + authState);
        }

        mCloseReceiver = new CloseActivityReceiver();

        // initView runs before initDialog, but the button listener reads mProgressDialog only on
        // click, and initDialog has run by then.
        initView();
        initDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE_AUTH_PAGE);
        // Registered here and removed in onStop, so each start and stop pair registers exactly
        // once and the close broadcast is handled only while the page is started.
        registerReceiver(mCloseReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSelfCtx = AuthActivity.this;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mCloseReceiver);
    }

    private void initView() {
        mAccountNameTv = findViewById(R.id.account_name);
        mAccountNameTv.setText(AccountSdk.getInstance(this).getAccountName());


        mAuthBtn = findViewById(R.id.authbtn);
        mAuthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is shown before the request starts, and each ending callback
                // dismisses it only if it is still showing, since the back key may already have
                // closed it.
                if (mProgressDialog != null)
                    mProgressDialog.show();

                // The fixed "user" argument is passed as is; the other values come from the
                // launching intent and may be null when auth_req was false.
                final AuthCodeParam param = new AuthCodeParam(authAppId, "user", authState, authPrivateKey, authClientSecret);
                Logger.d(TAG, "star test now is using authCodeV2 version...");
                AuthApi.getInstance(mSelfCtx).authCodeV2(param, new IAuthCodeCallback() {

                    // Callback-local state filled by onAuthCode and read by onSuccess or
                    // onFailure; it starts empty, so if no onAuthCode arrives first the broadcast
                    // carries empty strings.
                    private String authCode = "";
                    private String authScope = "";
                    private String error = "";
                    private String errorDescription = "";

                    @Override
                    public void onSuccess() {
                        Logger.d(TAG, "onSuccess: auth code returned success!");
                        Intent intent = new Intent(ACTION_AUTH_CODE_GAIN);
                        intent.putExtra("auth_code", authCode);
                        intent.putExtra("state", authState);
                        intent.putExtra("scope", authScope);

                        // With no authPackageName nothing is sent, but the dialog is still
                        // dismissed.
                        sendAuthCodeBroadcast(intent);
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(String errorCode, String errorDescription) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.d(TAG, "onError: auth code returned failure! throwable.msg=" + throwable.getMessage());
                        Intent intent = new Intent(ACTION_AUTH_CODE_GAIN);
                        // For example, an exception whose message is "timeout" yields error set to
                        // AUTH_EXP_ERROR_CODE and error_description set to "timeout".
                        intent.putExtra("error", AUTH_EXP_ERROR_CODE);
                        intent.putExtra("error_description", throwable.getMessage());
                        sendAuthCodeBroadcast(intent);
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    }

                    @Override
                    public void onAuthCode(AuthCodeData authCodeData) {
                        // A null or empty error field marks success; otherwise only the error pair
                        // is kept and authCode, authScope and the activity's authState stay
                        // unchanged.
                        if (TextUtils.isEmpty(authCodeData.getError())) {
                            authCode = authCodeData.getCode();
                            // Overwrites the activity field, so a second press of the button sends
                            // the returned state rather than the one from the intent.
                            authState = authCodeData.getState();
                            authScope = authCodeData.getScope();
                        } else {
                            error = authCodeData.getError();
                            errorDescription = authCodeData.getErrorDescription();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Reports the error pair that onAuthCode saved.
                        Logger.d(TAG, "onFailure: auth code returned failure! error=" + error + ", error_description=" + errorDescription);
                        Intent intent = new Intent(ACTION_AUTH_CODE_GAIN);
                        intent.putExtra("error", error);
                        intent.putExtra("error_description", errorDescription);
                        sendAuthCodeBroadcast(intent);
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    }
                });
            }
        });

        mPrivacyPolicyTv = findViewById(R.id.tips2_1);
        // Wrapping the string in u tags renders it underlined, marking it as a link.
        mPrivacyPolicyTv.setText(Html.fromHtml("<u>" + getString(R.string.auth_account_tips2_1) + "</u>"));
        mPrivacyPolicyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuthActivity.this, CopyrightActivity.class);
                // The show_privacy extra is what sets this link apart; the terms link below starts
                // the same activity without it.
                intent.putExtra("show_privacy", true);
                AuthActivity.this.startActivity(intent);
            }
        });

        mTermsUseTv = findViewById(R.id.tips2_2);
        mTermsUseTv.setText(Html.fromHtml("<u>" + getString(R.string.auth_account_tips2_2) + "</u>"));
        mTermsUseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuthActivity.this, CopyrightActivity.class);
                AuthActivity.this.startActivity(intent);
            }
        });

    }

    private void clearAccounts() {
        DataPersistenceManager.getInstance().clearAccounts();
    }

    private void sendAuthCodeBroadcast(final Intent intent) {
        // the result goes only to the app that asked for it
        if (TextUtils.isEmpty(authPackageName)) {
            return;
        }
        // Restricting the intent to one package keeps the code from reaching other apps.
        intent.setPackage(authPackageName);
        // The send is wrapped in a Runnable for HandlerUtils.runUITask instead of being made from
        // the callback directly.
        HandlerUtils.runUITask(new Runnable() {
            @Override
            public void run() {
                AuthActivity.this.sendBroadcast(intent);
            }
        });
    }

    private class CloseActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "CloseActivityReceiver:: onReceiver, action=" + intent.getAction());
            // Checks the action again even though the filter already admits only this one.
            if (ACTION_CLOSE_AUTH_PAGE.equals(intent.getAction())) {
                Logger.d(TAG, "CloseActivityReceiver:: onReceiver, finish AuthActivity!");
                // RESULT_OK is set before finish, so a caller that started the page for a result
                // sees it as completed.
                AuthActivity.this.setResult(RESULT_OK);
                AuthActivity.this.finish();
            }
        }
    }


    private void initDialog() {
        mProgressDialog = new Dialog(this, com.ixlalor.tv.library.account.R.style.CustomProgressDialog);
        View initview = LayoutInflater.from(this).inflate(com.ixlalor.tv.library.account.R.layout.dialog_custom_progress, null);
        // Fixed size of 120 by 120 pixels for the progress view.
        ViewGroup.LayoutParams progressparams = new ViewGroup.LayoutParams(120, 120);
        mProgressDialog.setContentView(initview, progressparams);
        // Cancelable, so back closes the dialog without stopping the request; the callbacks then
        // find it not showing and skip the dismiss.
        mProgressDialog.setCancelable(true);

    }

}
