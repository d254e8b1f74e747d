/*
 * Displays the text returned by AccountSdk.readAccounts under a greeting on one screen, with a
 * button that closes it.
 */
package com.ixlalor.tv.library.account.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.R;

public class TestShowAccountActivity extends Activity {
    private static final String TAG = TestShowAccountActivity.class.getSimpleName();

    private TextView mAccountInfo;
    private Button mShowBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_show_accounts_layout);
        initView();
    }

    private void initView() {
        mAccountInfo = findViewById(R.id.info);
        // readAccounts is called once while the view is set up, so the text does not update while
        // the screen stays open.
        String info = "Hello \n " + AccountSdk.getInstance(this).readAccounts();
        mAccountInfo.setText(info);
        mShowBtn = findViewById(R.id.show);
        // Despite the field name, this button only finishes the activity.
        mShowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestShowAccountActivity.this.finish();
            }
        });
    }
}
