/*
 * Shows either the privacy policy or the user agreement as a title and body. The choice comes from
 * the "statement" string extra sent by PrivacyStatementActivity.
 */
package com.ixlalor.tv.sharealbum.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixlalor.tv.sharealbum.R;

public class UserAgreementActivity extends Activity {

    private TextView tv_title, tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement_activity);
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);

        String statement = getIntent().getStringExtra("statement");
        // Calling equals on the literal means a missing extra (null) does not throw. Null and any
        // value other than "privacy_statement" fall through to the user agreement text.
        if ("privacy_statement".equals(statement)) {
            tv_title.setText(getResources().getString(R.string.privacy_policy_title));
            tv_content.setText(getResources().getString(R.string.privacy_policy_content));
        } else {
            tv_title.setText(getResources().getString(R.string.user_agreement_title));
            tv_content.setText(getResources().getString(R.string.user_agreement_content));
        }
    }
}
