/*
 * Manages an HT token and its list of authorized package names on top of the AccountSdk account
 * store, where they live as the ht_token and auth_app fields of the logged-in account. auth_app is
 * a semicolon-terminated list such as "a.b;c.d;". checkAuthAppFromLocal reads it, and
 * updateHTAuthApp and addNewAuthApp write it, every write going through updateHTField, which drops
 * it when no one is logged in. authHTRegisterPackage requests a token for a package asynchronously
 * and forwards the results to a caller callback. checkAuthAppFromNetwork asks the server and
 * blocks its thread until the reply arrives.
 */
package com.ixlalor.tv.library.account.util;

import android.text.TextUtils;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.callback.IAuthAccessTokenCallback;
import com.ixlalor.tv.library.account.callback.IAuthTokenCallback;
import com.ixlalor.tv.library.account.model.AccessTokenData;
import com.ixlalor.tv.library.account.retrofit.AuthApi;
import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthTokenResponse;
import com.ixlalor.tv.library.account.retrofit.params.AuthHTParam;

import java.util.List;

/**
 * @ClassName: HTCommonUtil
 * @Description: HTToken common utilities.
 */
public class HTCommonUtil {

    private static final String TAG = HTCommonUtil.class.getSimpleName();
    /**
     * Only the callback from the latest authHTRegisterPackage call is kept; replies to any request
     * still in flight go to whichever callback was set last.
     */
    private static IHTTokenCallback ihtTokenCallback;
    /**
     * LOCK and isAuth serve checkAuthAppFromNetwork: the response callback writes isAuth and wakes
     * the waiting caller through LOCK.
     */
    private static final Object LOCK = new Object();
    private static boolean isAuth = false;

    /**
     * Check whether local has an HTToken.
     *
     * @return true if logged in and HTToken is not empty, otherwise false
     */
    public static boolean checkLocalHT() {

        // True only when logged in and the ht_token field is non-empty; when logged out the &&
        // stops before the field is read.
        return AccountSdk.getInstance(ApplicationContextHolder.getContext()).isLogin() && !TextUtils
                .isEmpty(AccountSdk.getInstance(ApplicationContextHolder.getContext())
                .getAccountField("ht_token"));
    }

    /**
     * Check specified app if is authorized from local HTToken.
     *
     * @param packageName Application PackageName
     * @return true if authorized, otherwise false
     */
    public static boolean checkAuthAppFromLocal(String packageName) {

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        String authApp = AccountSdk.getInstance(ApplicationContextHolder.getContext()).getAccountField("auth_app");
        if (TextUtils.isEmpty(authApp)) {
            Logger.w(TAG, "auth_app column is empty!");
            return false;
        }
        boolean isAuth = false;
        // split drops trailing empty strings, so "a.b;c.d;" yields ["a.b", "c.d"]; matching is
        // exact, so "a.b" does not match "a.b.c".
        String[] split = authApp.split(";");
        if (authApp == null || split.length == 0) {
            return isAuth;
        }
        for (String auPkg : split) {
            if (auPkg.equals(packageName)) {
                isAuth = true;
                break;
            }
        }
        return isAuth;
    }

    /**
     * Check specified app if is authorized from network.
     *
     * @param htToken     HTToken
     * @param packageName Application PackageName
     * @return true if authorized, otherwise false
     */
    public static boolean checkAuthAppFromNetwork(String htToken, String packageName) {

        // The request starts while this thread holds LOCK, so a callback on another thread cannot
        // reach its notify until the wait below releases the lock, and the wake-up is not lost.
        synchronized (LOCK) {
            // Reset before each request so that a failed, empty or non-success reply reports
            // false.
            isAuth = false;
            AuthApi.getInstance(ApplicationContextHolder.getContext())
                    .checkAuthHTPackages(new AuthHTParam(htToken, packageName, false, "IN"),
                            new IAuthTokenCallback() {
                                @Override
                                public void onAuthToken(AuthTokenResponse response) {

                                    if (null != response) {
                                        // A ret of "1" marks success; any other value leaves
                                        // isAuth false.
                                        if ("1".equals(response.getRet())) {
                                            List<String> authApp = response.getData().getAuthApp();
                                            if (null != authApp && !authApp.isEmpty()) {
                                                Logger.d(TAG, "authApp list:");
                                                for (String pkg : authApp) {
                                                    Logger.d(TAG, pkg);
                                                }
                                                HTCommonUtil.updateHTAuthApp(authApp);
                                                // The server list is saved locally first, then this
                                                // sets the shared result that the blocked caller
                                                // returns.
                                                isAuth = authApp.contains(packageName);
                                            }
                                        } else {
                                            Logger.d(TAG, "checkAuthHTPackages ret=0");
                                        }
                                    }
                                }

                                @Override
                                public void onSuccess() {

                                    Logger.d(TAG, "onSuccess...");
                                }

                                @Override
                                public void onFailure() {

                                    Logger.d(TAG, "onFailure...");
                                }

                                @Override
                                public void onFailure(String errorCode, String errorMsg) {

                                    Logger.d(TAG, "onFailure... errCode=" + errorCode + ", errMsg=" + errorMsg);
                                }

                                @Override
                                public void onError(Throwable error) {

                                    Logger.d(TAG, "onError... errMsg=" + error.getMessage());
                                    Logger.d(TAG, "onComplete...");
                                    // onError and onComplete are the two callbacks that wake the
                                    // caller blocked in wait.
                                    synchronized (LOCK) {
                                        LOCK.notify();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                    Logger.d(TAG, "onComplete...");
                                    synchronized (LOCK) {
                                        LOCK.notify();
                                    }
                                }
                            });
            try {
                // wait releases LOCK and blocks until notified; an interrupt ends the wait early,
                // and whatever isAuth holds at that moment, possibly still false, is returned.
                LOCK.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return isAuth;
    }

    /**
     * Authorize HTToken to the specified app.
     *
     * @param packageName Application PackageName
     * @param isLogin     User is logged in or not
     * @param ihtCallback Interface callback
     */
    public static void authHTRegisterPackage(final String packageName, final boolean isLogin, final String country,
            IHTTokenCallback ihtCallback) {

        // Set before the request starts; the anonymous callback below reads this static field when
        // each response arrives, not a value captured now.
        ihtTokenCallback = ihtCallback;
        // Sends the account's current access token together with the package, the login flag and
        // the country; the response arrives through the callback below.
        AccountSdk.getInstance(ApplicationContextHolder.getContext())
                .authHT(new AuthHTParam(AccountSdk.getInstance(ApplicationContextHolder.getContext()).getAccessToken(),
                        packageName, isLogin, country), new IAuthAccessTokenCallback() {
                    @Override
                    public void onAuthAccessToken(AccessTokenData accessTokenData) {

                        String htToken = accessTokenData.getAccessToken();
                        Logger.d(TAG, "onAuthAccessToken: htToken received, empty = " + TextUtils.isEmpty(htToken));
                        // The token is stored only for a logged-in request, and updateHTField also
                        // skips the write when no account is logged in.
                        if (isLogin) {
                            updateHTToken(htToken);
                        }
                        // The package is added to the local list only if it is missing, so
                        // repeated grants don't duplicate it, and the list is updated before the
                        // caller hears of the grant.
                        if (!checkAuthAppFromLocal(packageName)) {
                            addNewAuthApp(packageName);
                        }
                        if (null != ihtTokenCallback) {
                            // Each forward checks for null, since authHTRegisterPackage accepts a
                            // null callback.
                            ihtTokenCallback.onHTToken(htToken);
                        }
                    }

                    @Override
                    public void onSuccess() {

                        Logger.d(TAG, "onAuthAccessToken: onSuccess...");
                        if (null != ihtTokenCallback) {
                            ihtTokenCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure() {

                        // This overload is logged but not forwarded, because IHTTokenCallback has
                        // only the two-argument onFailure.
                        Logger.d(TAG, "onAuthAccessToken: onFailure...");
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {

                        Logger.d(TAG, "onAuthAccessToken: onFailure... errCode=" + errorCode + ", errMsg=" + errorMsg);
                        if (null != ihtTokenCallback) {
                            ihtTokenCallback.onFailure(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                        Logger.d(TAG, "onAuthAccessToken: onError... errMsg=" + error.getMessage());
                        if (null != ihtTokenCallback) {
                            ihtTokenCallback.onError(error);
                        }
                    }

                    @Override
                    public void onComplete() {

                        Logger.d(TAG, "onAuthAccessToken: onComplete...");
                        if (null != ihtTokenCallback) {
                            ihtTokenCallback.onComplete();
                        }
                    }
                });
    }

    /**
     * Get HTToken from local.
     *
     * @return HTToken
     */
    public static String getHTTokenFromLocal() {

        // Returns "" when logged out; when logged in it returns the stored field as it is, which
        // may itself be empty.
        return AccountSdk.getInstance(ApplicationContextHolder.getContext()).isLogin() ?
                AccountSdk.getInstance(ApplicationContextHolder.getContext()).getAccountField("ht_token") : "";
    }

    /**
     * update HTToken to local.
     *
     * @param htToken HTToken
     */
    public static void updateHTToken(String htToken) {

        Logger.d(TAG, "updateHTToken: ht_token empty = " + TextUtils.isEmpty(htToken));
        updateHTField("ht_token", htToken);
    }

    /**
     * update auth_app to local.
     *
     * @param authArray Array of authorized package names
     */
    public static void updateHTAuthApp(List<String> authArray) {

        // A null or empty list leaves the stored value untouched, so this method can't clear it.
        if (null != authArray && !authArray.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            // Each name gets a trailing ';', so [a, b] becomes "a;b;", the format
            // checkAuthAppFromLocal splits.
            for (String app : authArray) {
                builder.append(app);
                builder.append(";");
            }
            String auth_app = builder.toString();
            Logger.d(TAG, "updateHTAuthApp: auth_app=" + auth_app);
            updateHTField("auth_app", auth_app);
        }
    }

    /**
     * Append a package to local auth_app.
     *
     * @param addPkg The package name that needs authorization
     */
    public static void addNewAuthApp(String addPkg) {
        String curAuth = AccountSdk.getInstance(ApplicationContextHolder.getContext()).getAccountField("auth_app");
        // Nothing is written when the field is null; an empty field gives just "pkg;".
        if (null != curAuth) {
            Logger.d(TAG, "addNewAuthApp: curAuthApp=" + curAuth + ", add Pkg=" + addPkg);
            // Appends to the existing text and relies on it ending in ';': "a;" plus "b" becomes
            // "a;b;".
            StringBuilder builder = new StringBuilder(curAuth);
            builder.append(addPkg);
            builder.append(";");
            Logger.d(TAG, "addNewAuthApp: afterAuthApp=" + builder.toString());
            updateHTField("auth_app", builder.toString());
        }
    }

    /**
     * update HTToken related fields to local.
     *
     * @param column The name of the column that needs to be updated
     * @param value  The value of the column that is updated
     */
    public static void updateHTField(String column, String value) {

        // Writes are dropped while logged out, so every update helper above does nothing then.
        if (AccountSdk.getInstance(ApplicationContextHolder.getContext()).isLogin()) {
            AccountSdk.getInstance(ApplicationContextHolder.getContext()).setAccountField(column, value);
        }
    }

    /**
     * @ClassName: IHTTokenCallback
     * @Description: HTToken callback used to return asynchronous results.
     */
    public interface IHTTokenCallback {

        /**
         * Receives the HT token from a successful grant; the other four methods relay the
         * request's own callbacks.
         */
        void onHTToken(String htToken);

        void onSuccess();

        void onFailure(String errorCode, String errorMsg);

        void onError(Throwable throwable);

        void onComplete();
    }
}
