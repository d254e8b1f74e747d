package com.ixlalor.tv.sharealbum.account.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A bound Service that instantiates the authenticator when bound.
 */
public class OneplusAuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // create an authenticator and
        // return its IBinder to the caller
        OneplusAuthenticator authenticator = new OneplusAuthenticator(this);
        return authenticator.getIBinder();
    }
}
