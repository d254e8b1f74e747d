/*
 * Gives an app one entry point to a remote account service and to the Android system account
 * store. The static init stores the application context, the system-app flag and the TV app code,
 * then sets up AccountApiClient and DataPersistenceManager; getInstance hands out one shared
 * object. Each request method null-checks its param object, converts it with toParam and passes
 * it, with the caller's callback, to AccountApiClient. Login state, tokens and account fields come
 * from DataPersistenceManager, while addAccount, logoutAll and readAccounts use AccountManager.
 * init must run before the first getInstance call, or the setup in init is skipped.
 */
package com.ixlalor.tv.library.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixlalor.tv.library.account.callback.IAuthAccessTokenCallback;
import com.ixlalor.tv.library.account.callback.IAuthTokenCallback;
import com.ixlalor.tv.library.account.callback.IGetImageCodeCallback;
import com.ixlalor.tv.library.account.callback.IGetQRCodeCallback;
import com.ixlalor.tv.library.account.callback.ILoginCallback;
import com.ixlalor.tv.library.account.callback.ILogoutCallback;
import com.ixlalor.tv.library.account.callback.IQueryUserByTokenCallback;
import com.ixlalor.tv.library.account.callback.IRegisterCallback;
import com.ixlalor.tv.library.account.callback.IRegisterCodeCallback;
import com.ixlalor.tv.library.account.callback.IResetPwdCallback;
import com.ixlalor.tv.library.account.callback.IResetPwdGetVerifyCodeCallback;
import com.ixlalor.tv.library.account.callback.ISdkAuthUserInfoCallback;
import com.ixlalor.tv.library.account.callback.IVerifyImageCodeCallback;
import com.ixlalor.tv.library.account.model.AccessTokenData;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.AccountApiClient;
import com.ixlalor.tv.library.account.retrofit.params.AuthHTParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthTokenParam;
import com.ixlalor.tv.library.account.retrofit.params.GetImageCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.LoginParam;
import com.ixlalor.tv.library.account.retrofit.params.LogoutParam;
import com.ixlalor.tv.library.account.retrofit.params.PublicParams;
import com.ixlalor.tv.library.account.retrofit.params.QRCodeLoginParam;
import com.ixlalor.tv.library.account.retrofit.params.QueryUserByTokenParam;
import com.ixlalor.tv.library.account.retrofit.params.RegisterCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.RegisterParam;
import com.ixlalor.tv.library.account.retrofit.params.ResetPwdGetVerCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.ResetPwdParam;
import com.ixlalor.tv.library.account.retrofit.params.VerifyImageCodeParam;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.account.util.Logger;

public class AccountSdk {
    private final static String TAG = AccountSdk.class.getSimpleName();
    /**
     * true:测试，false：正式发版
     */
    public final static boolean isTestMode = true;
    public final static boolean isPhone = false;
    /** OAuth需要的AppId */
    public static String oauth_client_id = "";
    /** OAuth需要的AppKey */
    public static String oauth_client_secret = "";
    public final static String ACCOUNT_TYPE = "com.ixlalor.account";

    /**
     * The app code stays TvApp until setTVAPPCode or the three-argument init changes it.
     */
    private static PublicParams.TV_APP_ENUM mTVAPPCode = PublicParams.TV_APP_ENUM.TvApp;
    /**
     * Only the first init call that does setup writes this flag, so later init calls cannot change
     * it.
     */
    private static boolean isSystemApp = false;
    public static final String VER = "v1.0.0";
    /**
     * Created lazily by getInstance, and never reset once set.
     */
    private static AccountSdk sInstance;
    /**
     * This context is shared by every instance method and by the static getPackageName. After a
     * successful init it holds the application context, not the caller's Activity.
     */
    private static Context mContext;

    /**
     * A single listener slot, so registering a second listener replaces the first. The slot is
     * null until a listener is registered and again after unregister.
     */
    private ISdkAuthUserInfoCallback mAuthSdkUserInfoCallback;

    /**
     * The constructor fills mContext only when init has not already set it. In that case the raw
     * context passed to getInstance is kept, and init's guard then fails. That is why the instance
     * must be created after init.
     */
    private AccountSdk(Context context) {
        if (null == mContext) {
            mContext = context;
        }
    }

    /**
     * 获取实例（必须要调用init方法后才可使用）
     *
     * @param context 上下文
     * @return 对象
     */
    public static AccountSdk getInstance(Context context) {
        // This is double-checked creation. The outer check avoids taking the class lock once the
        // instance exists. The inner check stops two threads that both passed the outer check from
        // creating two objects.
        if (null == sInstance) {
            synchronized (AccountSdk.class) {
                if (null == sInstance) {
                    sInstance = new AccountSdk(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 判断是否是系统应用
     *
     * @return true:是
     */
    public static boolean isSysApp() {
        return isSystemApp;
    }

    /**
     * 获取TV APP信息（具体信息见PublicParams.TV_APP_ENUM类）
     *
     * @return TV APP枚举
     */
    public static PublicParams.TV_APP_ENUM getTVAPPCode() {
        return mTVAPPCode;
    }

    /**
     * Nothing guards this setter, so it can be called at any time and overrides the value set by
     * init.
     */
    public static void setTVAPPCode(PublicParams.TV_APP_ENUM tvappCode) {
        mTVAPPCode = tvappCode;
    }

    /**
     * 初始化SDK
     *
     * @param ctx         上下文
     * @param isSysApp    是否是系统应用
     * @param TvAPPCode 第三方应用需要的appCode
     */
    public static void init(Context ctx, boolean isSysApp, PublicParams.TV_APP_ENUM TvAPPCode) {
        // setTVAPPCode runs even when the inner init skips its setup, so a repeated three-argument
        // init still changes the app code.
        init(ctx, isSysApp);
        setTVAPPCode(TvAPPCode);
    }

    /**
     * 初始化SDK
     *
     * @param ctx      上下文
     * @param isSysApp 是否是系统应用
     */
    public static void init(Context ctx, boolean isSysApp) {
        Logger.i(TAG, "Model init!");
        // Setup happens once, on the first call that has a non-null ctx while mContext is still
        // null. The application context is stored so that an Activity passed in is not held by the
        // static field.
        if (null == mContext && null != ctx) {
            mContext = ctx.getApplicationContext();
            ApplicationContextHolder.init(mContext);
            AccountSdk.isSystemApp = isSysApp;//是否为系统应用

            AccountApiClient.init(mContext, true);
            // This is called for its side effect only; the returned instance is discarded.
            DataPersistenceManager.getInstance();
            return;
        }
        // Reached for a null ctx, and also for any call after mContext is already set. A repeated
        // init, or an init after getInstance, logs this warning even with a valid ctx.
        Logger.w(TAG, "parameter ctx is null!");
    }

    /**
     * 设置验证认证参数
     *
     * @param appId
     * @param appKey
     */
    public void setAuthenticatorParams(String appId, String appKey) {
        // These are static fields, so the values apply to every user of the class, not only this
        // instance.
        oauth_client_id = appId;
        oauth_client_secret = appKey;
    }

    /**
     * 添加系统账号
     *
     * @param activity
     * @param listener
     */
    public void addAccount(Activity activity, AccountManagerCallback listener) {
        AccountManager accountManager = AccountManager.get(mContext);
        // Asks AccountManager to add an account of the given type with the "Full access" token
        // type, with no features or options. Because an Activity is passed, AccountManager can
        // start the authenticator's UI itself, and the outcome reaches the listener.
        accountManager.addAccount("com.oneplustv.account", "Full access", null, null, activity,
                listener, null);
    }

    /**
     * 获取token
     *
     * @param authTokenParam 请求参数
     * @param callback       回调
     */
    public void authToken(AuthTokenParam authTokenParam, final IAuthTokenCallback callback) {
        // The same pattern appears in every request method below. A null param only logs a
        // warning, and the callback is never called, so callers get no result in that case.
        if (null != authTokenParam) {
            AccountApiClient.getInstance(mContext).doAuthToken(authTokenParam.toParam(), callback);
        } else {
            Logger.w(TAG, "authTokenParam is null");
        }
    }

    /**
     * 注册验证码接口
     *
     * @param registerCodeParam 请求参数
     * @param callback          回调
     */
    public void registerCode(RegisterCodeParam registerCodeParam, final IRegisterCodeCallback callback) {
        if (null != registerCodeParam) {
            AccountApiClient.getInstance(mContext).registerCode(registerCodeParam.toParam(), callback);
        } else {
            Logger.w(TAG, "Param 'registerCodeParam' is null");
        }
    }

    /**
     * 注册接口
     *
     * @param registerParam 请求参数
     * @param callback      回调
     */
    public void register(RegisterParam registerParam, final IRegisterCallback callback) {
        if (null != registerParam) {
            // Before the registration request goes out, logoutAll sends a logout for whatever
            // session persistence reports as logged in.
            logoutAll();
            AccountApiClient.getInstance(mContext).register(registerParam.toParam(), callback);
        } else {
            Logger.w(TAG, "Param 'registerParam' is null");
        }
    }

    /**
     * 登录
     *
     * @param loginParam 请求参数
     * @param callback   回调
     */
    public void login(LoginParam loginParam, final ILoginCallback callback) {
        if (null != loginParam) {
            // As in register, any session still marked as logged in gets a logout request before
            // the new login request is sent.
            logoutAll();
            AccountApiClient.getInstance(mContext).login(loginParam.toParam(), callback);
        } else {
            Logger.w(TAG, "loginParam is null");
        }
    }

    /**
     * 登出
     *
     * @param logoutParam 请求参数
     * @param callback    回调
     */
    public void logout(LogoutParam logoutParam, final ILogoutCallback callback) {
        if (null != logoutParam) {
            // The callback may be null here; logoutAll calls this method with null.
            AccountApiClient.getInstance(mContext).logout(logoutParam.toParam(), callback);
        } else {
            Logger.w(TAG, "logoutParam is null");
        }
    }

    /**
     * 重置密码获取验证码
     *
     * @param resetPwdGetVerCodeParam 重置密码获取验证码参数
     * @param callback                回调
     */
    public void resetPwdGetVerifyCode(ResetPwdGetVerCodeParam resetPwdGetVerCodeParam, final IResetPwdGetVerifyCodeCallback callback) {
        if (null != resetPwdGetVerCodeParam) {
            AccountApiClient.getInstance(mContext).resetPwdGetVerifyCode(resetPwdGetVerCodeParam.toParam(), callback);
        } else {
            Logger.w(TAG, "resetPwdGetVerCodeParam is null");
        }
    }

    /**
     * 重置密码
     *
     * @param resetPwdParam 重置密码参数
     * @param callback      回调
     */
    public void resetPwd(ResetPwdParam resetPwdParam, final IResetPwdCallback callback) {
        if (null != resetPwdParam) {
            AccountApiClient.getInstance(mContext).resetPwd(resetPwdParam.toParam(), callback);
        } else {
            Logger.w(TAG, "resetPwdParam is null");
        }
    }

    /**
     * 根据token获取用户信息
     *
     * @param queryUserByTokenParam 请求参数
     * @param callback              回调
     */
    public void queryUserInfoByToken(QueryUserByTokenParam queryUserByTokenParam, final IQueryUserByTokenCallback callback) {
        if (null != queryUserByTokenParam) {
            AccountApiClient.getInstance(mContext).queryUserByToken(queryUserByTokenParam.toParam(), callback);
        } else {
            Logger.w(TAG, "queryUserByTokenParam is null");
        }
    }

    /**
     * 获取二维码登录
     *
     * @param qrCodeLoginParam 请求参数
     * @param callback         回调
     */
    public void getQRCode(QRCodeLoginParam qrCodeLoginParam, final IGetQRCodeCallback callback) {
        if (null != qrCodeLoginParam) {
            AccountApiClient.getInstance(mContext).getQRCode(qrCodeLoginParam.toParam(), callback);
        } else {
            Logger.w(TAG, "getQRCode: qrCodeLoginParam is null");
        }
    }

    /**
     * 获取图片验证码
     *
     * @param getImageCodeParam 请求参数
     * @param callback          回调
     */
    public void getImageCode(GetImageCodeParam getImageCodeParam, final IGetImageCodeCallback callback) {
        if (null != getImageCodeParam) {
            AccountApiClient.getInstance(mContext).getImageCode(getImageCodeParam.toParam(), callback);
        } else {
            Logger.w(TAG, "getImageCode: getImageCodeParam is null");
        }
    }

    /**
     * 验证图片验证码
     *
     * @param verifyImageCodeParam 请求参数
     * @param callback             回调
     */
    public void verifyImageCode(VerifyImageCodeParam verifyImageCodeParam, final IVerifyImageCodeCallback callback) {
        if (null != verifyImageCodeParam) {
            AccountApiClient.getInstance(mContext).verifyImageCode(verifyImageCodeParam.toParam(), callback);
        } else {
            Logger.w(TAG, "verifyImageCode: verifyImageCodeParam is null");
        }
    }

    /**
     * authHT接口
     *
     * @param authHTParam 请求参数
     * @param callback    回调
     */
    public void authHT(AuthHTParam authHTParam, final IAuthAccessTokenCallback callback) {
        if (null != authHTParam) {
            AccountApiClient.getInstance(mContext).authHT(authHTParam.toParam(), callback);
        } else {
            Logger.w(TAG, "authHT: authHTParam is null");
        }
    }


    /**
     * 示例测试
     */
    private void authHTExample() {
        AuthHTParam param = new AuthHTParam(AccountSdk.getInstance(mContext).getAccessToken(), "", true, "");
        AccountSdk.getInstance(mContext).authHT(param, new IAuthAccessTokenCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onFailure(String code, String msg) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onAuthAccessToken(AccessTokenData data) {
                String token = data.getAccessToken();
            }
        });
    }

    /**
     * 是否已登录
     *
     * @return 是否是登录状态
     */
    public boolean isLogin() {
        // Login state comes only from DataPersistenceManager, not from AccountManager.
        return DataPersistenceManager.getInstance().isLogin();
    }

    /**
     * 登出所有账号
     */
    public void logoutAll() {
        // Nothing happens unless persistence reports a login, even if system accounts exist.
        if (isLogin()) {
            //读取系统账户
            AccountManager accountManager = AccountManager.get(mContext);
            // The system accounts decide how many logout requests are sent: one per matching
            // account. For example, two accounts lead to two requests.
            Account[] accounts = accountManager.getAccountsByType("com.oneplustv.account");
            if (null != accounts && accounts.length > 0) {
                for (Account account : accounts) {
                    //读取数据
                    String email = AccountSdk.getInstance(mContext).getAccountField("encodeEmail");
                    String token = AccountSdk.getInstance(mContext).getAccountField("token");
                    String userId = AccountSdk.getInstance(mContext).getAccountField("userId");
                    //当前有效账户退出
                    logout(new LogoutParam(token, userId), null);
                    // Only the email is logged; the token and user id are kept out of the log.
                    Logger.d(TAG, "Logout Account: email=" + email);
                }
            }
        }
    }

    /**
     * 获取AccessToken
     *
     * @return AccessToken or ""
     */
    public String getAccessToken() {
        String token = DataPersistenceManager.getInstance().getAccessToken();
        // A null or empty stored token becomes "", so token.isEmpty() below cannot throw. Callers
        // get "" rather than null; for example, a null from persistence returns "".
        if (TextUtils.isEmpty(token)) {
            token = "";
        }
        Logger.d(TAG, "getAccessToken: empty=" + token.isEmpty());
        return token;
    }

    /**
     * 获取账号
     *
     * @return 账号名称
     */
    public String getAccountName() {
        String account = DataPersistenceManager.getInstance().getAccountName();
        // The account name is returned exactly as persistence gives it, with no null-to-empty
        // mapping like getAccessToken.
        Logger.d(TAG, "getAccountName=" + account);
        return account;
    }

    /**
     * 获取系统账号AccountManager对应的字段值
     *
     * @param key 字段名
     * @return 字段值
     */
    public String getAccountField(String key) {
        String value = DataPersistenceManager.getInstance().getAccountField(key);
        // Only the key is logged, since values such as tokens would otherwise reach the log.
        Logger.d(TAG, "getAccountField: key=" + key);
        return value;
    }

    /**
     * 设置系统账号字段值
     *
     * @param key   字段名
     * @param value 字段值
     */
    public void setAccountField(String key, String value) {
        // This writes through the persistence manager; the AccountSdk instance keeps no copy.
        DataPersistenceManager.getInstance().setAccountField(key, value);
    }

    /**
     * 注册JAVA层监听
     *
     * @param authSdkUserInfoCallback ISdkAuthUserInfoCallback用户信息改变回调
     */
    public void registerAuthUserInfoCallback(ISdkAuthUserInfoCallback authSdkUserInfoCallback) {
        Logger.d(TAG, "registerAuthUserInfoCallback: " + authSdkUserInfoCallback);
        // This replaces any earlier listener without notifying it.
        mAuthSdkUserInfoCallback = authSdkUserInfoCallback;
    }

    /**
     * 解除JAVA层监听
     */
    public void unregisterAuthUserInfoCallback() {
        mAuthSdkUserInfoCallback = null;
    }

    /**
     * 获取JAVA层监听
     *
     * @return AuthSdkUserInfoCallback
     */
    public ISdkAuthUserInfoCallback getAuthUserInfoCallback() {
        // May return null when no listener is registered, so callers must check before use.
        return mAuthSdkUserInfoCallback;
    }

    /**
     * 获取包名
     *
     * @return String
     */
    public static String getPackageName() {
        // Before init or getInstance has stored a context, this returns "" instead of throwing.
        if (null != mContext) {
            return mContext.getPackageName();
        }
        return "";
    }

    /**
     * 读取系统账户AccountManager原始字段
     *
     * @return 字段内容
     */
    public String readAccounts() {
        //读取系统账户
        String accountType = "com.oneplustv.account";
        AccountManager accountManager = AccountManager.get(mContext);
        // Reads every account of the literal type, in the order AccountManager returns them.
        Account[] accounts = accountManager.getAccountsByType(accountType);
        StringBuilder stringBuilder = new StringBuilder();
        if (null != accounts && accounts.length > 0) {
            // Each account adds one block that starts with a newline. A key with no stored value
            // shows as "null", because string concatenation turns a null from getUserData into
            // that text. With no accounts, the result is "".
            for (Account a : accounts) {
                stringBuilder.append("\ncreateTime=" + accountManager.getUserData(a, "createTime"));
                stringBuilder.append(", modifyTime=" + accountManager.getUserData(a, "modifyTime"));
                stringBuilder.append(", token=" + accountManager.getUserData(a, "token"));
                stringBuilder.append(", tokenTime=" + accountManager.getUserData(a, "tokenTime"));
                stringBuilder.append(", tokenExpire=" + accountManager.getUserData(a, "tokenExpire"));
                stringBuilder.append(", refreshToken=" + accountManager.getUserData(a, "refreshToken"));
                stringBuilder.append(", refreshTokenTime=" + accountManager.getUserData(a, "refreshTokenTime"));
                stringBuilder.append(", refreshTokenExpire=" + accountManager.getUserData(a, "refreshTokenExpire"));
                stringBuilder.append(", userId=" + accountManager.getUserData(a, "userId"));
                stringBuilder.append(", openId=" + accountManager.getUserData(a, "openId"));
                stringBuilder.append(", avatar=" + accountManager.getUserData(a, "avatar"));
                stringBuilder.append(", encodeMobile=" + accountManager.getUserData(a, "encodeMobile"));
                stringBuilder.append(", encodeEmail=" + accountManager.getUserData(a, "encodeEmail"));
                stringBuilder.append(", encodeUserName=" + accountManager.getUserData(a, "encodeUserName"));
                stringBuilder.append(", mobileVerified=" + accountManager.getUserData(a, "mobileVerified"));
                stringBuilder.append(", emailVerified=" + accountManager.getUserData(a, "emailVerified"));
                stringBuilder.append(", securityLevel=" + accountManager.getUserData(a, "securityLevel"));
            }
        }
        // 内容含token，日志中只记录长度
        Logger.d(TAG, "AM.AccountInfo: length=" + stringBuilder.length());
        // The returned text contains raw tokens and refresh tokens, so callers should not log it.
        return stringBuilder.toString();
    }

}
