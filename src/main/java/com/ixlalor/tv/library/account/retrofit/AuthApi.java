/*
 * Fronts the account authorization calls. Each public request method null-checks its parameter,
 * converts it with toParam or passes it as is, and forwards it with the caller's callback to the
 * AccountApiClient singleton built from the shared static context. A null parameter only logs a
 * warning, and no callback fires. init supplies that context: it stores the application context
 * statically and seeds ApplicationContextHolder, which AccountStore reads. The two apiRouter
 * methods wrap the caller's callback: they turn a ret of "1" into an AuthUserInfo and keep the
 * server's error code and message for a later onFailure.
 */
package com.ixlalor.tv.library.account.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.bean.AuthUserInfo;
import com.ixlalor.tv.library.account.callback.IApiRouterAuthUserInfoCallback;
import com.ixlalor.tv.library.account.callback.IApiRouterAuthUserInfoCallbackV2;
import com.ixlalor.tv.library.account.callback.IAuthAccessTokenCallback;
import com.ixlalor.tv.library.account.callback.IAuthAccessTokenVerifyCallback;
import com.ixlalor.tv.library.account.callback.IAuthCodeCallback;
import com.ixlalor.tv.library.account.callback.IAuthGetUserInfoCallback;
import com.ixlalor.tv.library.account.callback.IAuthRefreshTokenCallback;
import com.ixlalor.tv.library.account.callback.IAuthTokenCallback;
import com.ixlalor.tv.library.account.callback.ISdkAuthUserInfoCallback;
import com.ixlalor.tv.library.account.model.ApiRouterUserInfoData;
import com.ixlalor.tv.library.account.model.UserInfoByTokenData;
import com.ixlalor.tv.library.account.retrofit.params.ApiRouterAuthUserInfoParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthAccessTokenParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthHTParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthRefreshTokenParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthUserInfoParam;
import com.ixlalor.tv.library.account.util.ApplicationContextHolder;
import com.ixlalor.tv.library.account.util.Logger;

public class AuthApi {
    private static final String TAG = AuthApi.class.getSimpleName();
    private static AuthApi sInstance = null;
    /**
     * Static, so every caller shares it; init overwrites it, and the constructor sets it only
     * while it is still null.
     */
    private static Context mContext = null;
    private static final String AUTH_EXP_ERROR_CODE = "10005000";
    /**
     * Keeps an existing context. The argument is used only if init has not set one yet, and once
     * the singleton exists, later getInstance arguments are ignored.
     */
    private AuthApi(Context context) {
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * Locks on AccountSdk.class rather than this class, so any other code that synchronizes on
     * AccountSdk.class shares this lock.
     */
    public static AuthApi getInstance(Context context) {
        if (null == sInstance) {
            synchronized (AccountSdk.class) {
                if (null == sInstance) {
                    sInstance = new AuthApi(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Model initialize
     */
    public static void init(Context context) {
        Logger.i(TAG, "Model init!");
        // Stores the application context rather than the one passed in. A null argument leaves the
        // previous context in place and does not initialise the holder.
        if (context != null) {
            mContext = context.getApplicationContext();
            //Holding context of application
            ApplicationContextHolder.init(mContext);
        } else {
            Logger.w(TAG, "parameter ctx is null!");
        }

    }

    /**
     * Get authorization authCode
     */
    public void authCode(AuthCodeParam authCodeParam, IAuthCodeCallback iAuthCodeCallback) {
        if (authCodeParam != null) {
            AccountApiClient.getInstance(mContext).authCode(authCodeParam.toParam(), iAuthCodeCallback);
        } else {
            Logger.w(TAG, "authCodeParam is null");
        }
    }

    /**
     * Passes the parameter object itself to getAuthCode instead of its toParam form.
     */
    public void authCodeV2(AuthCodeParam authCodeParam, IAuthCodeCallback iAuthCodeCallback) {
        if (authCodeParam != null) {
            AccountApiClient.getInstance(mContext).getAuthCode(authCodeParam, iAuthCodeCallback);
        } else {
            Logger.w(TAG, "authCodeParam is null");
        }
    }

    public void authAccessToken(AuthAccessTokenParam authAccessTokenParam, IAuthAccessTokenCallback iAuthAccessTokenCallback) {
        if (authAccessTokenParam != null) {
            AccountApiClient.getInstance(mContext).authAccessToken(authAccessTokenParam.toParam(), iAuthAccessTokenCallback);
        } else {
            Logger.w(TAG, "authAccessTokenParam is null");
        }
    }

    /**
     * Like authCodeV2, hands the whole parameter object to the client instead of its converted
     * map.
     */
    public void authAccessTokenV2(AuthAccessTokenParam authAccessTokenParam, IAuthAccessTokenCallback iAuthAccessTokenCallback) {
        if (authAccessTokenParam != null) {
            AccountApiClient.getInstance(mContext).requestAccessToken(authAccessTokenParam, iAuthAccessTokenCallback);
        } else {
            Logger.w(TAG, "authAccessTokenParam is null");
        }
    }

    /**
     * Only null is rejected; an empty token is still sent for verification.
     */
    public void checkAuthAccessToken(String token, IAuthAccessTokenVerifyCallback verifyCallback) {
        if (token != null) {
            AccountApiClient.getInstance(mContext).verifyAccessToken(token, verifyCallback);
        } else {
            Logger.w(TAG, "token is null");
        }
    }

    public void authRefreshToken(AuthRefreshTokenParam authRefreshTokenParam, IAuthRefreshTokenCallback iAuthRefreshTokenCallback) {
        if (authRefreshTokenParam != null) {
            AccountApiClient.getInstance(mContext).refreshToken(authRefreshTokenParam.toParam(), iAuthRefreshTokenCallback);
        } else {
            Logger.w(TAG, "authRefreshTokenParam is null");
        }
    }

    /**
     * Sends the same refreshToken request as authRefreshToken, with the same converted parameters
     * and callback.
     */
    public void authGetUserInfoApiRouter(AuthRefreshTokenParam authRefreshTokenParam, IAuthRefreshTokenCallback iAuthRefreshTokenCallback) {
        if (authRefreshTokenParam != null) {
            AccountApiClient.getInstance(mContext).refreshToken(authRefreshTokenParam.toParam(), iAuthRefreshTokenCallback);
        } else {
            Logger.w(TAG, "authRefreshTokenParam is null");
        }
    }

    public void authGetUserInfo(AuthUserInfoParam authUserInfoParam, IAuthGetUserInfoCallback iAuthGetUserInfoCallback) {
        if (authUserInfoParam != null) {
            AccountApiClient.getInstance(mContext).getAuthUserInfo(authUserInfoParam.toParam(), iAuthGetUserInfoCallback);
        } else {
            Logger.w(TAG, "authGetUserInfo is null");
        }
    }

    /**
     * Takes an access-token parameter, converts it with toParam, and sends it to
     * getAuthUserInfoV2.
     */
    public void authGetUserInfoV2(AuthAccessTokenParam authAccessTokenParam, IAuthGetUserInfoCallback iAuthGetUserInfoCallback) {
        if (authAccessTokenParam != null) {
            AccountApiClient.getInstance(mContext).getAuthUserInfoV2(authAccessTokenParam.toParam(), iAuthGetUserInfoCallback);
        } else {
            Logger.w(TAG, "authGetUserInfo is null");
        }
    }

    /**
     * Adapts the client callback to the SDK callback. onFailure reports the server's codes only if
     * onApiRouterResult ran earlier with a ret other than "1"; otherwise it reports the default
     * strings.
     */
    public void apiRouterAuthUserInfo(ApiRouterAuthUserInfoParam authUserInfoParam, final ISdkAuthUserInfoCallback sdkAuthUserInfoCallback) {
        if (authUserInfoParam != null) {
            AccountApiClient.getInstance(mContext).getApiRouterUserInfo(authUserInfoParam.toParam(), new IApiRouterAuthUserInfoCallback() {

                // A new anonymous callback is created on each call, so these error fields are per
                // request and never carry over between requests.
                private String errCode = "ApiRouterErrCode";
                private String errMsg = "ApiRouterErrMsg";

                @Override
                public void onApiRouterResult(ApiRouterUserInfoData data) {
                    if (data != null) {
                        // A ret of "1" with a non-null payload builds the user info. A null result
                        // or a null payload leaves the error fields at their defaults and reports
                        // nothing here.
                        if ("1".equals(data.getRet())) {
                            ApiRouterUserInfoData.Data userData = data.getData();
                            if (userData != null) {
                                // data != null && successful.
                                if (sdkAuthUserInfoCallback != null) {
                                    AuthUserInfo info = new AuthUserInfo();
                                    info.setAvatar(userData.getAvatar());
                                    // The encoded email and encoded user name fill the plain email
                                    // and name slots of AuthUserInfo.
                                    info.setEmail(userData.getEncodeEmail());
                                    info.setOpenId(userData.getOpenId());
                                    info.setUserName(userData.getEncodeUserName());
                                    info.setUid(userData.getUserId());
                                    sdkAuthUserInfoCallback.onUserInfo(info);
                                }
                            }
                        } else {
                            errCode = data.getErrCode();
                            errMsg = data.getErrMsg();
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    if (sdkAuthUserInfoCallback != null) {
                        sdkAuthUserInfoCallback.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    if (sdkAuthUserInfoCallback != null) {
                        sdkAuthUserInfoCallback.onFailure(errCode, errMsg);
                    }
                }

                // An exception is reported twice: first onError with the throwable, then onFailure
                // with the fixed error code and the text from getMessage.
                @Override
                public void onError(Throwable e) {
                    if (sdkAuthUserInfoCallback != null) {
                        sdkAuthUserInfoCallback.onError(e);
                        sdkAuthUserInfoCallback.onFailure(AUTH_EXP_ERROR_CODE, getMessage(e));
                    }
                }

                @Override
                public void onComplete() {
                    if (sdkAuthUserInfoCallback != null) {
                        sdkAuthUserInfoCallback.onComplete();
                    }
                }
            });
        } else {
            Logger.w(TAG, "apiRouterAuthUserInfoParam is null");
        }
    }

    /**
     * Calls the V2 client with the whole parameter object and reads the user fields from the top
     * level of the result. uid is filled with the openId, not a userId.
     */
    public void apiRouterAuthUserInfoV2(ApiRouterAuthUserInfoParam apiRouterAuthUserInfoParam, final ISdkAuthUserInfoCallback sdkAuthUserInfoCallback) {
        if (apiRouterAuthUserInfoParam != null) {
            AccountApiClient.getInstance(mContext).getApiRouterUserInfoV2(apiRouterAuthUserInfoParam, new IApiRouterAuthUserInfoCallbackV2() {
                private String errCode = "ApiRouterErrCode";
                private String errMsg = "ApiRouterErrMsg";

                @Override
                public void onApiRouterResult(UserInfoByTokenData data) {
                    if (data != null) {
                        if ("1".equals(data.getRet())) {
                            if (sdkAuthUserInfoCallback != null) {
                                AuthUserInfo info = new AuthUserInfo();
                                info.setAvatar(data.getAvatar());
                                info.setEmail(data.getEmail());
                                info.setOpenId(data.getOpenId());
                                info.setUserName(data.getUserName());
                                info.setUid(data.getOpenId());

                                Logger.d(TAG, "apiRouterAuthUserInfoV2 calling callback.onUserInfo... userName :" + data.getUserName()+"  email :"+data.getEmail());
                                sdkAuthUserInfoCallback.onUserInfo(info);
                            }
                        } else {
                            errCode = data.getErrCode();
                            errMsg = data.getErrMsg();
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    if (sdkAuthUserInfoCallback != null) {
                        sdkAuthUserInfoCallback.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    if (sdkAuthUserInfoCallback != null) {
                        sdkAuthUserInfoCallback.onFailure(errCode, errMsg);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (sdkAuthUserInfoCallback != null) {
                        sdkAuthUserInfoCallback.onError(e);
                        sdkAuthUserInfoCallback.onFailure(AUTH_EXP_ERROR_CODE, getMessage(e));
                    }
                }

                @Override
                public void onComplete() {
                    if (sdkAuthUserInfoCallback != null) {
                        sdkAuthUserInfoCallback.onComplete();
                    }
                }
            });
        } else {
            Logger.w(TAG, "apiRouterAuthUserInfoParam is null");
        }
    }

    public void checkAuthHTPackages(AuthHTParam authHTParam, IAuthTokenCallback iAuthTokenCallback) {
        if (authHTParam != null) {
            AccountApiClient.getInstance(mContext).authToken(authHTParam.toParam(), iAuthTokenCallback);
        } else {
            Logger.w(TAG, "authHTParam is null");
        }
    }

    /**
     * Builds one line per stack frame in the form file#class#method#line. A frame with no file
     * name prints "null" in that slot.
     */
    private String getStackTrace(Throwable t) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackTraceElements = t.getStackTrace();
        if (stackTraceElements != null && stackTraceElements.length > 0) {
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                String fileName = stackTraceElement.getFileName();
                sb.append(fileName).append("#");
                String className = stackTraceElement.getClassName();
                sb.append(className).append("#");

                String methodName = stackTraceElement.getMethodName();
                sb.append(methodName).append("#");
                int lineNumber = stackTraceElement.getLineNumber();
                sb.append(lineNumber).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Prefers the throwable's own message. When that message is null or empty, the formatted stack
     * trace is used instead, and a null throwable gives "".
     */
    private String getMessage(Throwable t) {
        String message = "";
        if (t != null) {
            if (!TextUtils.isEmpty(t.getMessage())) {
                message = t.getMessage();
            } else {
                message = getStackTrace(t);
            }
        }
        return message;
    }

}
