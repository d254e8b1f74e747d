/*
 * Runs the HeyTap authorization the same way as the account-list flow but opens the
 * ACTION_AUTH_HT_PAGE page; results arrive through the receiver registered in BaseAuthLauncher.
 */
package com.ixlalor.tv.library.auth.launch;

import android.content.Intent;
import android.os.Bundle;

import com.ixlalor.tv.library.auth.AuthSdk;
import com.ixlalor.tv.library.auth.callback.IAuthAccessTokenCallback;
import com.ixlalor.tv.library.auth.util.PrintUtil;

/**
 * HeyTap授权流程
 */

public class HeyTapLauncher extends BaseAuthLauncher {

    private IAuthAccessTokenCallback callback;

    @Override
    public void startAuth(Bundle authParam) {
        PrintUtil.printBundle(authParam);
        super.registerResultReceiver();
        Intent intent = buildAuthIntent(ACTION_AUTH_HT_PAGE, authParam);
        AuthSdk.getInstance().getApplicationContext().startActivity(intent);
    }

}
