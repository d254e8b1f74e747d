/*
 * Runs the account-list authorization: registers the result receiver first, so the token broadcast
 * cannot be missed, then opens the V2 account-list page from the application context.
 */
package com.ixlalor.tv.library.auth.launch;

import android.content.Intent;
import android.os.Bundle;

import com.ixlalor.tv.library.auth.AuthSdk;
import com.ixlalor.tv.library.auth.util.PrintUtil;

/**
 * Account列表授权流程
 */

public class AccountListLauncher extends BaseAuthLauncher {

    @Override
    public void startAuth(Bundle authParam) {
        PrintUtil.printBundle(authParam);
        super.registerResultReceiver();
        Intent intent = buildAuthIntent(ACTION_AUTH_ACCOUNT_LIST_V2, authParam);
        AuthSdk.getInstance().getApplicationContext().startActivity(intent);
    }
}
