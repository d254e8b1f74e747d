/*
 * Shows an account chooser in an authorization flow. onCreate copies six auth parameters from the
 * launching intent into fields, and the account button forwards them unchanged to AuthActivity
 * with startActivityForResult. The sign-in button opens LoginActivity, and onResume refreshes the
 * account button afterwards, hiding it when no account name exists. If the auth screen returns
 * RESULT_OK, this screen passes RESULT_OK to its caller and closes; pressing back instead
 * broadcasts a cancel error on the auth-code action.
 */
package com.ixlalor.tv.sharealbum.account.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.common.activity.LoginActivity;
import com.ixlalor.tv.library.account.util.HandlerUtils;
import com.ixlalor.tv.sharealbum.account.util.AuthErrorCode;

public class AccountListActivity extends Activity {
    private static final String TAG = AccountListActivity.class.getSimpleName();
    private static final String ACTION_AUTH_REQUEST = "com.ixlalor.tv.android.ACTION_AUTH_REQUEST";
    /**
     * Action of the cancel broadcast sent when the user backs out of this screen.
     */
    private static final String ACTION_AUTH_CODE_GAIN = "com.ixlalor.tv.android.ACTION_AUTH_CODE";
    private static final String ACTION_AUTH_ACCOUNT_LIST = "com.ixlalor.tv.android.ACTION_AUTH_ACCOUNT_LIST";

    /**
     * Tags the AuthActivity launch so onActivityResult can recognise its reply.
     */
    private static final int REQ_CODE_AUTH_REQUEST = 1;

    /**
     * These defaults stand whenever the launching intent omits the matching extra.
     */
    private boolean mAuthReq = false;
    private String mClientId = "";
    private String mState = "";
    private String mClientSecret = "";
    private String mPrivateKey = "";
    private String mPackageName = "";

    private Button mAccountBtn;
    private Button mSigninBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_account_list_layout);
        Intent intent = getIntent();
        // Each extra is read only if present; an extra that is present but holds null still
        // overwrites the empty-string default with null.
        if (intent != null) {
            if (intent.hasExtra("auth_req")) {
                mAuthReq = intent.getBooleanExtra("auth_req", false);
            }
            if (intent.hasExtra("appId")) {
                mClientId = intent.getStringExtra("appId");
            }
            if (intent.hasExtra("state")) {
                mState = intent.getStringExtra("state");
            }
            if (intent.hasExtra("clientSecret")) {
                mClientSecret = intent.getStringExtra("clientSecret");
            }
            if (intent.hasExtra("privateKey")) {
                mPrivateKey = intent.getStringExtra("privateKey");
            }
            if (intent.hasExtra("packageName")) {
                mPackageName = intent.getStringExtra("packageName");
            }
        }
        initView();
    }

    private void initView() {
        mAccountBtn = findViewById(R.id.account);
        // This first label is provisional; onResume runs right after onCreate and decides whether
        // the button is shown.
        String accountName = AccountSdk.getInstance(this).getAccountName();
        mAccountBtn.setText(accountName);
        mAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get current account info, request access authorization
                Intent intent = new Intent(AccountListActivity.this, AuthActivity.class);
                intent.putExtra("auth_req", mAuthReq);
                intent.putExtra("appId", mClientId);
                intent.putExtra("state", mState);
                intent.putExtra("clientSecret", mClientSecret);
                // These six extras must keep the same keys AuthActivity reads, or it gets
                // nothing.
                intent.putExtra("privateKey", mPrivateKey);
                intent.putExtra("packageName", mPackageName);
                // The reply arrives in onActivityResult under REQ_CODE_AUTH_REQUEST.
                startActivityForResult(intent, REQ_CODE_AUTH_REQUEST);
            }
        });
        mSigninBtn = findViewById(R.id.signin);
        mSigninBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountListActivity.this, LoginActivity.class);
                // Started without a result; when the login screen closes, onResume runs again and
                // shows any newly signed-in account.
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        String accountName = AccountSdk.getInstance(this).getAccountName();
        // Both a null and an empty name hide the button, so the user can only sign in.
        if (TextUtils.isEmpty(accountName)) {
            mAccountBtn.setVisibility(View.GONE);
        } else {
            mAccountBtn.setVisibility(View.VISIBLE);
            mAccountBtn.setText(accountName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_AUTH_REQUEST) {
            // Any other result, such as the user backing out of AuthActivity, keeps this screen
            // open so another choice can be made.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity first; the cancel broadcast is still
        // sent afterwards, because it does not depend on the activity staying open.
        super.onBackPressed();
        Intent intent = new Intent(ACTION_AUTH_CODE_GAIN);
        // The numeric cancel code is sent as a String, together with its message.
        intent.putExtra("error", String.valueOf(AuthErrorCode.AUTH_CODE_CANCEL));
        intent.putExtra("error_description", AuthErrorCode.AUTH_MSG_CANCEL);
        sendAuthCodeBroadcast(intent);
    }

    private void sendAuthCodeBroadcast(final Intent intent) {
        HandlerUtils.runUITask(new Runnable() {
            @Override
            public void run() {
                // The intent names an action but no package, so every receiver registered for that
                // action gets it.
                sendBroadcast(intent);
            }
        });
    }
}
