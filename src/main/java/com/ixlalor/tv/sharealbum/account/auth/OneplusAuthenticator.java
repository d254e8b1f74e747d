package com.ixlalor.tv.sharealbum.account.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.callback.IAuthTokenCallback;
import com.ixlalor.tv.library.account.common.activity.LoginActivity;
import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthTokenResponse;
import com.ixlalor.tv.library.account.retrofit.params.AuthTokenParam;
import com.ixlalor.tv.sharealbum.account.util.Logger;

/**
 * Authentication implementation:
 * <p>
 * - Account Type    - custom-defined type which describe your target service,
 * like "facebook" for example. Usually it will be the type of
 * your sync adapter or authenticator.
 * <p>
 * - Auth token      - An opaque string that is used by your application to access your target service,
 * like the session cookie of a Facebook session for instance. Supported by your authenticator
 * and dependant on your specific service.
 * <p>
 * - Auth Type       - Depending on your authenticator, you can provide multiple authentication methods
 * (token types) for your client application to use, like "Full access" or "Read only".
 */
public class OneplusAuthenticator extends AbstractAccountAuthenticator {

    private static final String TAG = OneplusAuthenticator.class.getSimpleName();

    private final Context mContext;

    private String mAuthToken;
    private Object mLock = new Object();

    public OneplusAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * 添加账户时调用
     * 该方法会返回一个intent用于实现真正的用户登录操作
     *
     * @param response     the object that needs to be notified when the request is complete
     * @param accountType  The type of account to add; must not be null
     * @param authTokenType The type of auth token to retrieve as the first step after addition;
     *                     may be null
     * @param requiredFeatures A String array of authenticator-specific features that the added account must
     * support; may be null
     * @param options      A Bundle of authenticator-specific options
     * @return Bundle  a Bundle containing {@link AccountManager#KEY_INTENT}
     * @throws NetworkErrorException
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        Logger.v(TAG, "addAccount [accountType=" + accountType
            + ", authTokenType=" + authTokenType + ", requiredFeatrues=" + requiredFeatures
            + ", options=" + options + "]");
        // 这里直接使用 SDK 跳转登录页面
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("ACCOUNT_TYPE", accountType);
        intent.putExtra("AUTH_TYPE", authTokenType);
        intent.putExtra("IS_ADDING_ACCOUNT", true);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("SHOW_FORM_PACKAGE", options.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME));
        intent.putExtra("from_auth_sdk", options.getBoolean("from_auth_sdk", false));
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * 获取用户的认证信息
     *
     * @param response the object that needs to be notified when the request is complete
     * @param account  the account whose auth token is requested.
     * @param authTokenType  The type of auth token to retrieve.
     * @param options  A Bundle of authenticator-specific options; may be null
     * @return Bundle  a Bundle result. The result will contain either:
     * <ul>
     * <li> {@link AccountManager#KEY_INTENT}, or
     * <li> {@link AccountManager#KEY_ACCOUNT_NAME}, {@link AccountManager#KEY_ACCOUNT_TYPE} and {@link AccountManager#KEY_AUTHTOKEN}, or
     * <li> {@link AccountManager#KEY_ERROR_MESSAGE}
     * </ul>
     * @throws NetworkErrorException
     */
    @Override
    public synchronized Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) throws NetworkErrorException {
        Logger.d(TAG, "getAuthToken");
        // If the caller requested an authToken type we don't support, then
        // return an error
        if (!authTokenType.equals("Read only")
            && !authTokenType.equals("Full access")) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }

        // Look up the cached token in the Account Manager, and ask
        // the server for an appropriate AuthToken if there is none.
        final AccountManager am = AccountManager.get(mContext);

        mAuthToken = am.peekAuthToken(account, authTokenType);

        Logger.i(TAG, "peekAuthToken returned - " + (TextUtils.isEmpty(mAuthToken) ? "empty" : "***"));

        // 如果mAuthToken 为空，很大可能是账户已经登出
        if (TextUtils.isEmpty(mAuthToken)) {
            synchronized (mLock) {
                String password = am.getPassword(account);
                if (password != null) {
                    // 用户仍然处于登录状态，更新 Token
                    AccountSdk.getInstance(mContext).authToken(new AuthTokenParam(AccountSdk.getInstance(mContext).getAccountField("token")), new IAuthTokenCallback() {

                        @Override
                        public void onAuthToken(AuthTokenResponse response) {
                            if (response != null && response.getData() != null) {
                                mAuthToken = response.getData().getToken();
                            }
                        }

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(String errorCode, String message) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            synchronized (mLock) {
                                mLock.notify();
                            }
                        }

                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onComplete() {
                            synchronized (mLock) {
                                mLock.notify();
                            }
                        }
                    });
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        //If we get an authToken - we return it
        if (!TextUtils.isEmpty(mAuthToken)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, mAuthToken);
            return result;
        }

        // If we get here, then we couldn't get an auth token - so we
        // need to re-prompt the user for their credentials. We do that by creating
        // an intent to display the LoginActivity.
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("ACCOUNT_TYPE", account.type);
        intent.putExtra("AUTH_TYPE", authTokenType);
        intent.putExtra("ACCOUNT_NAME", account.name);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        if ("Full access".equals(authTokenType)) {
            return "Full access to an Example account";
        } else if ("Read only".equals(authTokenType)) {
            return "Read only access to an Example account";
        } else {
            return authTokenType + " (Label)";
        }
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        // This call is used to query whether the Authenticator supports
        // specific features. We always return false (no) for any queries.
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        // We don't support account confirmation.
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Editing properties is not supported
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) throws NetworkErrorException {
        // Ignore attempts to update credentials. Instead we rely on the 'addAccount'
        // method which displays a login UI.
        return null;
    }
}
