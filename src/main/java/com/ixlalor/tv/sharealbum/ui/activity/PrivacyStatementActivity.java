/*
 * Shows the consent screen that must be answered before the album opens. Agreeing saves a true
 * "privacy_statement" preference and opens MainActivity; if the user is not logged in or no
 * "heytap_token" is stored, it first runs AuthorizationManager.authorize and saves the returned
 * token. Refusing saves false and closes the screen. The two document links open
 * UserAgreementActivity, and the "statement" extra picks which text that screen shows.
 */
package com.ixlalor.tv.sharealbum.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixlalor.tv.library.auth.gateway.model.AccessTokenData;
import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.manager.AuthorizationManager;
import com.ixlalor.tv.sharealbum.utils.LogUtil;
import com.ixlalor.tv.sharealbum.utils.SharedPreferencesUtil;
import com.ixlalor.tv.sharealbum.utils.ToastUtil;

public class PrivacyStatementActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PrivacyStatementActivity";

    private AuthorizationManager mAuthorizationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_statement_activity);
        // The manager is created before init() wires the buttons, so a click can never reach
        // agreeStatement() while mAuthorizationManager is still null.
        mAuthorizationManager = new AuthorizationManager();
        init();
    }

    private void init() {
        findViewById(R.id.agree).setOnClickListener(this);
        findViewById(R.id.refuse).setOnClickListener(this);
        findViewById(R.id.privacy_statement).setOnClickListener(this);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        // Focus starts on the agree button, so a remote's centre key accepts by default.
        findViewById(R.id.agree).requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree:
                // Consent is saved before authorization starts, so it stays recorded even if
                // authorization later fails and the screen stays open.
                SharedPreferencesUtil.setBoolenPreference(this, "privacy_statement",
                        true);
                agreeStatement();
                break;
            case R.id.refuse:
                // Refusal is saved as an explicit false rather than removing the key, and then the
                // screen closes without opening the album.
                SharedPreferencesUtil.setBoolenPreference(this, "privacy_statement",
                        false);
                finish();
                break;
            case R.id.user_agreement:
                Intent intent = new Intent(this, UserAgreementActivity.class);
                // UserAgreementActivity compares this value to "privacy_statement". Any other
                // value, such as "user_agreement", shows the user agreement text.
                intent.putExtra("statement", "user_agreement");
                startActivity(intent);
                break;
            case R.id.privacy_statement:
                Intent privacyIntent = new Intent(this, UserAgreementActivity.class);
                privacyIntent.putExtra("statement", "privacy_statement");
                startActivity(privacyIntent);
                break;
            default:
                break;
        }
    }

    private void agreeStatement() {
        String accessToken = SharedPreferencesUtil.getStringPreference(this,
                "heytap_token");
        // Ask for authorization when not logged in or no token is stored
        if (!mAuthorizationManager.isLogin(this) || TextUtils.isEmpty(accessToken)) {
            // Both callbacks arrive later. Until one of them runs, this screen stays open.
            mAuthorizationManager.authorize(this,
                    new AuthorizationManager.AuthAccessTokenCallback() {
                        @Override
                        public void onAuthAccessToken(AccessTokenData accessTokenData) {
                            LogUtil.d(TAG, "onAuthAccessToken");
                            // Once the token is stored, a later agree goes straight to the else
                            // branch, as long as isLogin still reports true.
                            SharedPreferencesUtil.setStringPreference(PrivacyStatementActivity.this,
                                    "heytap_token", accessTokenData.getAccessToken());
                            startShareAlbum();
                            finish();
                        }

                        @Override
                        public void onFailure(String errorDesc, String errorMsg) {
                            // On failure the activity is not finished, so the user stays on this
                            // screen and can press agree again to retry.
                            ToastUtil.show(errorMsg);
                            LogUtil.e(TAG, "onFailure " + errorMsg);
                        }
                    });
        } else {
            // With a login and a stored token, the album opens directly and this screen closes, so
            // back does not return to it.
            startShareAlbum();
            finish();
        }
    }

    private void startShareAlbum() {
        Intent intent = new Intent(this, MainActivity.class);
        // The launch carries the integer 3 under the "type" extra.
        intent.putExtra("type", 3);
        startActivity(intent);
    }

}
