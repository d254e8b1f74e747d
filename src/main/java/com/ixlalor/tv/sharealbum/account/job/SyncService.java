/*
 * Refreshes the signed-in account's token data on an IntentService worker thread. When a login is
 * stored, the saved token is sent to AccountSdk.authToken. A reply whose ret equals the string "1"
 * is persisted through DataPersistenceManager and announced with an account-changed broadcast.
 * With no login, a null reply or any other ret, the stored account stays as it was.
 */
package com.ixlalor.tv.sharealbum.account.job;

import android.app.IntentService;
import android.content.Intent;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.broadcast.AccountBroadcastUtil;
import com.ixlalor.tv.library.account.callback.IAuthTokenCallback;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthTokenResponse;
import com.ixlalor.tv.library.account.retrofit.params.AuthTokenParam;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.account.util.Logger;

public class SyncService extends IntentService {

    private static final String TAG = SyncService.class.getSimpleName();

    /**
     * Resolved from the application-wide context holder because field initializers run before this
     * service's own context is attached.
     */
    private AccountSdk mAccountSdk = AccountSdk.getInstance(ApplicationContextHolder.getContext());

    /**
     * Android builds services through this public no-argument constructor; the name only labels
     * the worker thread.
     */
    public SyncService() {
        super("SyncService");
    }

    public SyncService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        queryUserInfoByToken();
    }

    private void queryUserInfoByToken() {
        if (mAccountSdk.isLogin()) {
            Logger.i(TAG, "Signed account, SyncService running!");

            // Read before the request so the log can show the old and the new expiry side by side.
            final String oldExpireTime = mAccountSdk.getAccountField("expireTime");
            AuthTokenParam authTokenParam = new AuthTokenParam(mAccountSdk.getAccountField("token"));
            AccountSdk.getInstance(this).authToken(authTokenParam, new IAuthTokenCallback() {
                @Override
                public void onAuthToken(AuthTokenResponse response) {
                    if (response != null && "1".equals(response.getRet())) {
                        Logger.d(TAG, "Update user token expire time success : " + oldExpireTime + " -> "
                                + response.getData().getExpireTime() + ".");
                        DataPersistenceManager.getInstance().persist(response.getData());
                        //通知
                        AccountBroadcastUtil.sendBroadcastAccountChanged(SyncService.this);
                    }
                }

                // The remaining callbacks are empty, so errors and failures are dropped without a
                // retry or a log line.
                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onFailure(String code, String message) {
                }

                @Override
                public void onSuccess() {
                }
            });
        } else {
            Logger.w(TAG, "Have no signed account, SyncService skipped!");
        }
    }
}
