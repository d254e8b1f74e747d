/*
 * Shows the account chooser for the second version of the authorization flow. onCreate copies six
 * auth parameters from the launching intent into fields, and the account button forwards them to
 * AuthActivityV2 with startActivityForResult. The sign-in button opens LoginActivity, and onResume
 * refreshes the account button, hiding it when no account name exists. RESULT_OK from the auth
 * screen is passed up before this screen finishes; pressing back broadcasts a cancel error on the
 * access-token action instead of the auth-code action.
 */
package com.ixlalor.tv.sharealbum.account.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.common.activity.LoginActivity;
import com.ixlalor.tv.library.account.util.HandlerUtils;
import com.ixlalor.tv.sharealbum.account.R;
import com.ixlalor.tv.sharealbum.account.util.AuthErrorCode;

public class AccountListActivityV2 extends Activity {
    private static final String TAG = AccountListActivityV2.class.getSimpleName();
    private static final String ACTION_AUTH_REQUEST = "com.ixlalor.tv.android.ACTION_AUTH_REQUEST";
    /**
     * Action of the cancel broadcast sent on back; receivers of this flow listen for it rather
     * than the auth-code action.
     */
    private static final String ACTION_AUTH_GOT_ACCESS_TOKEN = "com.ixlalor.tv.android.ACTION_AUTH_GOT_ACCESS_TOKEN";
    private static final String ACTION_AUTH_ACCOUNT_LIST = "com.ixlalor.tv.android.ACTION_AUTH_ACCOUNT_LIST_V2";

    /**
     * Tags the AuthActivityV2 launch so onActivityResult can recognise its reply.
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
        // The layout and view IDs come from this module's own R class, not from the account
        // library's.
        setContentView(R.layout.auth_account_list_layout);
        Intent intent = getIntent();
        // Each extra is read only if present; an extra that is present but holds null still
        // overwrites the default with null.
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
        // This first label is provisional; onResume runs right after onCreate and decides
        // visibility.
        String accountName = AccountSdk.getInstance(this).getAccountName();
        mAccountBtn.setText(accountName);
        mAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get current account info, request access authorization
                Intent intent = new Intent(AccountListActivityV2.this, AuthActivityV2.class);
                intent.putExtra("auth_req", mAuthReq);
                intent.putExtra("appId", mClientId);
                intent.putExtra("state", mState);
                intent.putExtra("clientSecret", mClientSecret);
                intent.putExtra("privateKey", mPrivateKey);
                // The keys written here are the same six keys onCreate reads, so parameters pass
                // through unchanged.
                intent.putExtra("packageName", mPackageName);
                // The reply arrives in onActivityResult under REQ_CODE_AUTH_REQUEST.
                startActivityForResult(intent, REQ_CODE_AUTH_REQUEST);
            }
        });
        mSigninBtn = findViewById(R.id.signin);
        mSigninBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountListActivityV2.this, LoginActivity.class);
                // Started without a result; when the login screen closes, onResume shows any newly
                // signed-in account.
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        String accountName = AccountSdk.getInstance(this).getAccountName();
        // A null or empty account name hides the button, leaving only sign-in.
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
            // Any other result keeps this screen open so the user can try again or sign in.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the cancel broadcast is sent afterwards
        // all the same.
        super.onBackPressed();
        Intent intent = new Intent(ACTION_AUTH_GOT_ACCESS_TOKEN);
        // The cancel code is sent as a String, with its message under error_description.
        intent.putExtra("error", String.valueOf(AuthErrorCode.AUTH_CODE_CANCEL));
        intent.putExtra("error_description", AuthErrorCode.AUTH_MSG_CANCEL);
        sendAccessTokenGotBroadcast(intent);
    }

    private void sendAccessTokenGotBroadcast(final Intent intent) {
        HandlerUtils.runUITask(new Runnable() {
            @Override
            public void run() {
                // No package is set on the intent, so every receiver registered for the action
                // gets it.
                sendBroadcast(intent);
            }
        });
    }

}
