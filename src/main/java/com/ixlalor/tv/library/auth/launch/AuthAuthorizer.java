/*
 * Entry point that keeps one AuthType and, on each authorize call, asks LauncherFactory for a
 * fresh launcher of that type and hands it the request bundle.
 */
package com.ixlalor.tv.library.auth.launch;

import android.os.Bundle;

import com.ixlalor.tv.library.auth.type.AuthType;
import com.ixlalor.tv.library.auth.util.Logger;

/**
 * 启动授权流程
 */

public class AuthAuthorizer {
    private static final String TAG = AuthAuthorizer.class.getSimpleName();
    private AuthType authType;

    public AuthAuthorizer(AuthType authType) {
        this.authType = authType;
    }

    public void authorize(Bundle authParam) {
        Logger.d(TAG,"authorizing...");
        LauncherFactory.createLauncherByType(authType).startAuth(authParam);
    }

}
