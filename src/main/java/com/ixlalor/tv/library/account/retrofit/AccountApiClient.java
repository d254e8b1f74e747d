/*
 * Sends account and authorization requests and turns each result into calls on a caller-supplied
 * callback. Requests take one of three routes: Retrofit calls through the static apiService, calls
 * through the static alitaClient for authorization codes, access tokens and user info, and gateway
 * calls that run a synchronous execute on AlitaClientHolder's client. Gateway calls authenticate
 * with a client-credentials token kept in accessTokenHolder and AccountStore. Each request method
 * builds an RxJava chain that does its work on the io scheduler, resubscribes up to RETRY_COUNT
 * times on error, and delivers results, errors and completion on the Android main thread. Gateway
 * calls get their token lazily and, when the gateway refuses it, clear it and repeat the whole
 * call once; registerCode leaves a ticket in the instance that register later sends. Errors and
 * completions also go, through notifyError and notifyComplete, to the global callback that
 * AccountSdk holds.
 */
package com.ixlalor.tv.library.account.retrofit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ixlalor.alita.sdk.client.AlitaClient;
import com.ixlalor.alita.sdk.enums.ClientType;
import com.ixlalor.alita.sdk.enums.GrantType;
import com.ixlalor.alita.sdk.enums.ResponseType;
import com.ixlalor.alita.sdk.request.BaseRequest;
import com.ixlalor.alita.sdk.request.SdkAuthorizeRequest;
import com.ixlalor.alita.sdk.request.TokenRequest;
import com.ixlalor.alita.sdk.response.SdkAuthorizeResponse;
import com.ixlalor.alita.sdk.response.TokenResponse;
import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.api.AccountApi;
import com.ixlalor.tv.library.account.broadcast.AccountBroadcastUtil;
import com.ixlalor.tv.library.account.callback.IApiRouterAuthUserInfoCallback;
import com.ixlalor.tv.library.account.callback.IApiRouterAuthUserInfoCallbackV2;
import com.ixlalor.tv.library.account.callback.IAuthAccessTokenCallback;
import com.ixlalor.tv.library.account.callback.IAuthAccessTokenVerifyCallback;
import com.ixlalor.tv.library.account.callback.IAuthCodeCallback;
import com.ixlalor.tv.library.account.callback.IAuthGetUserInfoCallback;
import com.ixlalor.tv.library.account.callback.IAuthRefreshTokenCallback;
import com.ixlalor.tv.library.account.callback.IAuthTokenCallback;
import com.ixlalor.tv.library.account.callback.ICallback;
import com.ixlalor.tv.library.account.callback.IGetImageCodeCallback;
import com.ixlalor.tv.library.account.callback.IGetQRCodeCallback;
import com.ixlalor.tv.library.account.callback.ILoginCallback;
import com.ixlalor.tv.library.account.callback.ILogoutCallback;
import com.ixlalor.tv.library.account.callback.IQueryUserByTokenCallback;
import com.ixlalor.tv.library.account.callback.IRegisterCallback;
import com.ixlalor.tv.library.account.callback.IRegisterCodeCallback;
import com.ixlalor.tv.library.account.callback.IResetPwdCallback;
import com.ixlalor.tv.library.account.callback.IResetPwdGetVerifyCodeCallback;
import com.ixlalor.tv.library.account.callback.IVerifyImageCodeCallback;
import com.ixlalor.tv.library.account.constants.ErrorCode;
import com.ixlalor.tv.library.account.constants.WebConstants;
import com.ixlalor.tv.library.account.model.AbstractAuthResultData;
import com.ixlalor.tv.library.account.model.AccessTokenData;
import com.ixlalor.tv.library.account.model.ApiRouterUserInfoData;
import com.ixlalor.tv.library.account.model.AuthAccessTokenVerifyData;
import com.ixlalor.tv.library.account.model.AuthCodeData;
import com.ixlalor.tv.library.account.model.AuthUserInfoData;
import com.ixlalor.tv.library.account.model.RefreshTokenData;
import com.ixlalor.tv.library.account.model.UserInfoByTokenData;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.persist.store.AccountStore;
import com.ixlalor.tv.library.account.retrofit.exception.ApiException;
import com.ixlalor.tv.library.account.retrofit.gateway.model.AuthHTRequestModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.AuthTokenModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.GetImageCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.GetUserInfoModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.LoginModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.LogoutModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.QRCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.RegisterCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.RegisterModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.ResetPwdCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.ResetPwdModel;
import com.ixlalor.tv.library.account.retrofit.gateway.model.VerifyImageCodeModel;
import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthHTResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthTokenResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.GetImageCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.GetUserInfoResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LoginResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LogoutResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.QRCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.VerifyImageCodeResponse;
import com.ixlalor.tv.library.account.retrofit.params.ApiRouterAuthUserInfoParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthAccessTokenParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthUserInfoParam;
import com.ixlalor.tv.library.account.retrofit.params.PublicParams;
import com.ixlalor.tv.library.account.retrofit.params.QRCodeLoginParam;
import com.ixlalor.tv.library.account.util.AccessTokenHolder;
import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.account.util.PreferenceUtil;
import com.ixlalor.tv.library.account.util.PrintUtils;
import com.ixlalor.tv.library.account.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class AccountApiClient {

    /**
     * Retrofit service for the non-gateway endpoints. It is static, so a rebuild by the
     * constructor or by init replaces it for every caller. Its base URL is fixed when it is built,
     * so assigning host afterwards does not move an existing service.
     */
    private static AccountApi apiService;
    /**
     * Application context used for the connectivity service, string resources, AccountSdk lookups
     * and broadcasts. init sets it whenever it is given a non-null context; the constructor sets
     * it only while it is still null.
     */
    private static Context appContext;
    /**
     * The one instance handed out by getInstance, created under a lock on the class the first time
     * it is found null.
     */
    private static AccountApiClient instance;
    /**
     * Error code given to IAuthAccessTokenCallback.onFailure when an access-token request ends
     * with a throwable instead of a server error response.
     */
    private static final String ERROR_CODE_AUTH_FAILED = "10005000";
    private static final String TAG = AccountApiClient.class.getSimpleName();
    /**
     * Starts true to match the initial value of host. init compares its argument with it, so only
     * a real change of choice switches host and rebuilds apiService.
     */
    private static boolean useDefaultHost = true;
    /**
     * Base URL from which apiService is built. It is public and mutable, and it is read only at
     * build time, by the constructor and by init.
     */
    public static String host = WebConstants.Host.OS;

    /**
     * Registration ticket taken from a successful registerCode response and sent by register. It
     * stays empty until then, and because the instance is a singleton a later registerCode
     * overwrites it for every caller.
     */
    private String ticket = "";
    /**
     * In-memory gateway token read by every request* method. obtainAccessToken fills it and
     * clearAccessToken empties it. The constructor creates it only when it receives a non-null
     * context.
     */
    private AccessTokenHolder accessTokenHolder;
    /**
     * Argument to retry(). On an error the chain is subscribed again up to five more times, so one
     * call makes at most six attempts before its error reaches the subscriber.
     */
    private static final int RETRY_COUNT = 5;
    /**
     * Put into a call's map when a refused gateway token makes the call repeat with a new token.
     * Only a map without it repeats, so a new token that is refused too is reported as the error.
     */
    private static final String TOKEN_RENEWED_KEY = "tokenRenewed";

    /**
     * Static AlitaClient shared by the authorization-code, access-token and user-info calls.
     * getAuthCode replaces it on every call. requestAccessToken builds it only when it is null,
     * and getApiRouterUserInfoV2 expects it to exist. A requestAccessToken that follows
     * getAuthCode therefore uses getAuthCode's credentials rather than those in its own param.
     */
    private static AlitaClient alitaClient = null;

    /**
     * ret value that means success in gateway and api-router responses. The comparison is always
     * SUCCESS_RET.equals(ret), so a null ret, or any other value, counts as failure.
     */
    private static final String SUCCESS_RET = "1";
    private static final String FAILURE_RET = "0";
    /**
     * Cached by checkNetwork the first time it can be fetched from appContext.
     */
    private ConnectivityManager connectivityManager;

    /**
     * Sets appContext from context (a null context keeps the old one) and chooses the base host.
     * host and apiService change only when useDefault differs from the current useDefaultHost. For
     * example, init(ctx, true) at start-up changes nothing, and init(ctx, false) called twice
     * rebuilds once. If init runs before getInstance, the constructor later rebuilds apiService
     * from the updated host anyway, so either order ends on the chosen host.
     */
    public static void init(Context context, boolean useDefault) {
        Logger.i(TAG, "Model init!");
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        if (useDefault != useDefaultHost) {
            useDefaultHost = useDefault;

            // Passing true again restores WebConstants.Host.OS, the value host started with.
            host = useDefaultHost ? WebConstants.Host.OS : "https://auth-gateway.example/";

            // The rebuilt service replaces the static one, so requests started after this point
            // use the new host; chains already subscribed keep the service object they were built
            // from.
            apiService = RetrofitFactory.buildRetrofit()
                    .newBuilder()
                    .baseUrl(host)
                    .build()
                    .create(AccountApi.class);
        }
    }

    /**
     * Throws an Exception with the localized network-unavailable text when there is no active
     * network, or when the active one is neither connected nor connecting. A connecting network
     * counts as available. If no ConnectivityManager can be obtained, because appContext is null
     * or the service is missing, the method returns without checking and the request goes ahead.
     * Gateway chains call it inside their try blocks, so its exception reaches emitter.onError and
     * is retried like any other failure.
     */
    private void checkNetwork() throws Exception {
        // The manager is fetched once and cached in the instance, so later checks skip the
        // getSystemService lookup.
        if (null == connectivityManager) {
            if (null != appContext) {
                connectivityManager = (ConnectivityManager) appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        }
        if (null == connectivityManager) {
            Logger.d(TAG, "get connectivity service failed.");
            return;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // appContext is non-null here, because the cached manager could only have been fetched
        // through it and this class never sets appContext back to null.
        String text = appContext.getString(R.string.oneplus_account_network_unavailable);
        if (null == networkInfo || !networkInfo.isConnectedOrConnecting()) {
            throw new Exception(text);
        }
    }

    /**
     * Double-checked singleton. context is used only when the instance is first created, and later
     * calls return the same instance whatever context they pass. The first call needs a non-null
     * context, because only then does the constructor build apiService and accessTokenHolder,
     * which the request methods use.
     */
    public static AccountApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountApiClient.class) {
                if (instance == null) {
                    instance = new AccountApiClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds apiService for the current host and creates the token holder. appContext is taken
     * from context only if init has not set it already.
     */
    private AccountApiClient(Context context) {
        if (context != null) {
            apiService = RetrofitFactory.buildRetrofit()
                    .newBuilder()
                    .baseUrl(host)
                    .build()
                    .create(AccountApi.class);
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            accessTokenHolder = new AccessTokenHolder();
        }
    }

    /**
     * Posts params to the Retrofit authorize endpoint, sending the user access token currently
     * held by AccountSdk. A response counts as success when its error field is empty. The callback
     * always receives onAuthCode with the raw data first, then the no-argument onFailure or
     * onSuccess. This failure path does not reach the global callback; only throwables reach it,
     * through notifyError.
     */
    public void authCode(Map<String, Object> params, final IAuthCodeCallback callback) {
        // The user token is read once, when the chain is built, so every retry sends that same
        // token.
        apiService.authorizeSdk(AccountSdk.getInstance(appContext).getAccessToken(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<AuthCodeData>() {
                    @Override
                    public void accept(AuthCodeData authCodeData) throws Exception {
                        handleResult(authCodeData);
                    }

                    private void handleResult(AuthCodeData authCodeData) {
                        if (authCodeData != null) {
                            Logger.d(TAG, "authCode result -- " + authCodeData);
                            // Success is judged only from the error field; the other fields of the
                            // data are not checked.
                            boolean isSuccess = TextUtils.isEmpty(authCodeData.getError());
                            if (callback != null) {
                                callback.onAuthCode(authCodeData);
                                if (!isSuccess) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    // Reached only after every retry has failed; notifyError then informs both
                    // this callback and the global one.
                    private void handleError(Throwable throwable) {
                        Logger.i(TAG, "authCode failure! error msg=" + throwable.getMessage());
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.i(TAG, "authCode complete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Requests an authorization code through a new AlitaClient built from the param's client id,
     * secret and private key, with base URL AuthHost followed by "v2/". The new client goes into
     * the static alitaClient and replaces any earlier one, so later requestAccessToken and
     * getApiRouterUserInfoV2 calls use these credentials. The SDK response is turned into
     * AuthCodeData by serializing it to JSON and parsing the result, so the two types must share
     * field names. Unlike authCode, a failure is reported with its error and description.
     */
    public void getAuthCode(AuthCodeParam param, final IAuthCodeCallback callback) {

        String url = WebConstants.Host.AuthHost + "v2/";
        alitaClient = new AlitaClient(url, param.getClientId(), param.getClientSecret(), param.getPrivateKey());


        Observable.create(new ObservableOnSubscribe<SdkAuthorizeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<SdkAuthorizeResponse> emitter) throws Exception {
                // The body runs again on each resubscription by retry, so each attempt builds a
                // new request and reads the user token afresh. A token updated between attempts is
                // therefore sent.
                SdkAuthorizeRequest request = new SdkAuthorizeRequest();
                String currentUserToken = AccountSdk.getInstance(appContext).getAccessToken();
                // Logs only whether a user token is present, never the token itself.
                Log.d(TAG, "USER TOKEN IS: " + (TextUtils.isEmpty(currentUserToken) ? "empty" : "set"));
                request.setResponseType(ResponseType.CODE);
                request.setUserToken(currentUserToken);
                request.setClientType(ClientType.TV_APP);
                // getSdkAuthorizeCode runs synchronously on the io thread. An exception it throws
                // leaves this method and Observable.create turns it into onError, which retry
                // answers with a new attempt.
                emitter.onNext(alitaClient.getSdkAuthorizeCode(request));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<SdkAuthorizeResponse>() {
                    @Override
                    public void accept(SdkAuthorizeResponse sdkAuthorizeResponse) throws Exception {
                        handleResult(sdkAuthorizeResponse);
                    }

                    private void handleResult(SdkAuthorizeResponse authCodeData) {
                        if (authCodeData != null) {
                            Logger.d(TAG, "authCode result -- " + JSON.toJSONString(authCodeData));
                            // isSuccess comes from the SDK object's own error field, before
                            // conversion, so a conversion that dropped the field would not change
                            // the outcome.
                            boolean isSuccess = TextUtils.isEmpty(authCodeData.getError());
                            // This fastjson round trip copies the SDK response's fields by name
                            // onto the app's AuthCodeData model.
                            AuthCodeData parsedAuthCodeData = parseAuthCodeData(JSON.toJSONString(authCodeData));
                            if (callback != null) {
                                callback.onAuthCode(parsedAuthCodeData);
                                if (!isSuccess) {
                                    callback.onFailure(parsedAuthCodeData.getError(), parsedAuthCodeData.getErrorDescription());
                                } else {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.i(TAG, "authCode failure! error msg=" + throwable.getMessage());
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.i(TAG, "authCode complete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Exchanges params for an access token through Retrofit. The callback receives
     * onAuthAccessToken first. On a server error it then receives both onFailure overloads, and
     * notifyAuthFailure passes the error and description to the global callback. On a throwable,
     * notifyError delivers onError and onFailure(ERROR_CODE_AUTH_FAILED, message) follows, so a
     * transport failure reaches the callback through both methods.
     */
    public void authAccessToken(Map<String, Object> params, final IAuthAccessTokenCallback callback) {
        apiService.getAccessToken(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<AccessTokenData>() {
                    @Override
                    public void accept(AccessTokenData accessTokenData) throws Exception {
                        handleResult(accessTokenData);
                    }

                    private void handleResult(AccessTokenData accessTokenData) {
                        if (accessTokenData != null) {
                            Logger.d(TAG, "authAccessToken result -- " + accessTokenData);
                            boolean isSuccess = TextUtils.isEmpty(accessTokenData.getError());
                            if (callback != null) {
                                callback.onAuthAccessToken(accessTokenData);
                                if (!isSuccess) {
                                    callback.onFailure();
                                    // The second overload carries the server's error and
                                    // description; the no-argument one comes first for callers
                                    // that only need the outcome.
                                    callback.onFailure(accessTokenData.getError(), accessTokenData.getErrorDescription());
                                    notifyAuthFailure(accessTokenData);
                                } else {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.i(TAG, "authAccessToken failure! error msg=" + throwable.getMessage());
                        notifyError(callback, throwable);
                        if (callback != null) {
                            // getErrorMessage falls back to a stack-trace string when the
                            // throwable has no message, so the description passed here is never
                            // null.
                            callback.onFailure(ERROR_CODE_AUTH_FAILED, getErrorMessage(throwable));
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.i(TAG, "authAccessToken complete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Alita 协议获取accessToken
     */
    public void requestAccessToken(AuthAccessTokenParam param, final IAuthAccessTokenCallback callback) {
        // An existing alitaClient is reused. The client id, secret and key in param take effect
        // only when no client has been built yet in this process, for example when getAuthCode has
        // not run.
        if (alitaClient == null) {
            String url = WebConstants.Host.AuthHost + "v2/";
            alitaClient = new AlitaClient(url, param.getClientId(), param.getClientSecret(), param.getPrivateKey());
        }

        Observable.create(new ObservableOnSubscribe<TokenResponse>() {
            @Override
            public void subscribe(ObservableEmitter<TokenResponse> emitter) throws Exception {
                // Authorization-code grant carrying the code from param. Each retry sends the same
                // code again.
                TokenRequest request = new TokenRequest();
                request.setGrantType(GrantType.AUTHORIZATION_CODE);
                request.setCode(param.getCode());
                // getAccessToken runs synchronously on the io thread. A thrown exception ends the
                // attempt through onError and retry, just as in getAuthCode.
                emitter.onNext(alitaClient.getAccessToken(request));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<TokenResponse>() {

                    @Override
                    public void accept(TokenResponse tokenResponse) throws Exception {
                        handleResult(tokenResponse);
                    }

                    // The SDK TokenResponse is converted to AccessTokenData through JSON before
                    // the callback sees it. A failure reports the SDK's error together with the
                    // converted description and also goes to the global callback through
                    // notifyAuthFailure.
                    private void handleResult(TokenResponse tokenResponse) {
                        if (tokenResponse != null) {
                            Logger.d(TAG, "authAccessToken result -- " + JSON.toJSONString(tokenResponse));
                            boolean isSuccess = TextUtils.isEmpty(tokenResponse.getError());
                            if (callback != null) {
                                Logger.d(TAG, "calling IAuthAccessTokenCallback.onAuthAccessToken...");
                                // parsedData is built only when a callback exists, because it is
                                // needed only to feed that callback.
                                AccessTokenData parsedData = parseAccessTokenData(JSON.toJSONString(tokenResponse));
                                callback.onAuthAccessToken(parsedData);
                                if (!isSuccess) {
                                    callback.onFailure(tokenResponse.getError(), parsedData.getErrorDescription());
                                    notifyAuthFailure(parsedData);
                                } else {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.i(TAG, "authAccessToken failure! error msg=" + throwable.getMessage());
                        notifyError(callback, throwable);
                        if (callback != null) {
                            callback.onFailure(ERROR_CODE_AUTH_FAILED, getErrorMessage(throwable));
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.i(TAG, "authAccessToken complete!");
                        notifyComplete(callback);
                    }
                });

    }

    /**
     * Parses a JSON string into AccessTokenData with fastjson. JSON keys are matched to the
     * model's properties by name, which is how the SDK response's fields carry over.
     */
    private AccessTokenData parseAccessTokenData(String jsonData) {
        return JSON.parseObject(jsonData).toJavaObject(AccessTokenData.class);
    }

    /**
     * Same conversion as parseAccessTokenData, for authorization-code responses.
     */
    private AuthCodeData parseAuthCodeData(String jsonData) {
        return JSON.parseObject(jsonData).toJavaObject(AuthCodeData.class);
    }

    /**
     * Asks the Retrofit service to check accessToken. onVerifyResult receives every response. An
     * error field then leads to the no-argument onFailure and to notifyAuthFailure for the global
     * callback; an empty error field leads to onSuccess.
     */
    public void verifyAccessToken(String accessToken, final IAuthAccessTokenVerifyCallback callback) {
        apiService.checkAccessToken(accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<AuthAccessTokenVerifyData>() {
                    @Override
                    public void accept(AuthAccessTokenVerifyData accessTokenVerifyData) throws Exception {
                        handleResult(accessTokenVerifyData);
                    }

                    private void handleResult(AuthAccessTokenVerifyData accessTokenVerifyData) {
                        if (accessTokenVerifyData != null) {
                            Logger.d(TAG, "authAccessTokenVerify result -- " + accessTokenVerifyData);
                            boolean isSuccess = TextUtils.isEmpty(accessTokenVerifyData.getError());
                            if (callback != null) {
                                callback.onVerifyResult(accessTokenVerifyData);
                                if (!isSuccess) {
                                    callback.onFailure();
                                    notifyAuthFailure(accessTokenVerifyData);
                                } else {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.i(TAG, "authAccessTokenVerify failure! error msg=" + throwable.getMessage());
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.i(TAG, "authAccessTokenVerify complete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Refreshes a token with params through Retrofit. The callback order matches
     * verifyAccessToken: the data first, then onFailure plus notifyAuthFailure, or onSuccess.
     */
    public void refreshToken(Map<String, Object> params, final IAuthRefreshTokenCallback callback) {
        apiService.refreshToken(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<RefreshTokenData>() {
                    @Override
                    public void accept(RefreshTokenData refreshTokenData) throws Exception {
                        handleResult(refreshTokenData);
                    }

                    private void handleResult(RefreshTokenData refreshTokenData) {
                        if (refreshTokenData != null) {
                            Logger.d(TAG, "authRefreshToken result -- " + refreshTokenData);
                            boolean isSuccess = TextUtils.isEmpty(refreshTokenData.getError());
                            if (callback != null) {
                                callback.onAuthTokenRefresh(refreshTokenData);
                                if (!isSuccess) {
                                    callback.onFailure();
                                    notifyAuthFailure(refreshTokenData);
                                } else {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.i(TAG, "authRefreshToken failure! error msg=" + throwable.getMessage());
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.i(TAG, "authRefreshToken complete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Chains two Retrofit calls: the token exchange with params, then a user-info request built
     * from the returned token. flatMap sits upstream of subscribeOn and retry, so an error in
     * either call makes retry run both calls again, up to six attempts in all. That includes the
     * ApiException made here from a token error. Once the attempts are used up, notifyError
     * receives the ApiException, shows a toast and calls the global callback's onFailure.
     */
    public void getAuthUserInfoV2(final Map<String, Object> params, final IAuthGetUserInfoCallback callback) {
        apiService.getAccessToken(params)
                .flatMap(new Function<AccessTokenData, ObservableSource<AuthUserInfoData>>() {
                    @Override
                    public ObservableSource<AuthUserInfoData> apply(AccessTokenData accessTokenData) throws Exception {
                        return fetchUserInfo(accessTokenData);
                    }

                    private ObservableSource<AuthUserInfoData> fetchUserInfo(AccessTokenData authAccessTokenData) {
                        String accessToken = "";
                        if (authAccessTokenData != null) {
                            accessToken = authAccessTokenData.getAccessToken();
                            Logger.d(TAG, "authGetUserInfoV2: accessToken "
                                    + (TextUtils.isEmpty(accessToken) ? "empty" : "received"));
                        }
                        // A token response that carries an error stops the chain before the
                        // user-info call. It becomes an ApiException whose message is the error
                        // and whose detail is the description, and notifyError recognizes that
                        // type.
                        if (authAccessTokenData != null && !TextUtils.isEmpty(authAccessTokenData.getError())) {
                            String errorMsg = "error=" + authAccessTokenData.getError() +
                                    ", error_description=" + authAccessTokenData.getErrorDescription();
                            Logger.w(TAG, "authAccessToken: errorMsg=" + errorMsg);
                            String errorMessage = authAccessTokenData.getError();
                            return Observable.error(new ApiException(errorMessage, authAccessTokenData.getErrorDescription()));
                        }
                        // Only client_id and scope are read from params. The rest of the param is
                        // the access token from the first call, empty strings and a fixed version
                        // string.
                        AuthUserInfoParam param = new AuthUserInfoParam((String) params.get("client_id"), "",
                                accessToken, "", (String) params.get("scope"), "v1.0.0");
                        // The param's map is wrapped by JsonRequestBody into a request body for
                        // the user-info call.
                        return apiService.getUserInfo(JsonRequestBody.toRequestBody(param.toParam()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<AuthUserInfoData>() {
                    @Override
                    public void accept(AuthUserInfoData authUserInfoData) throws Exception {
                        handleResult(authUserInfoData);
                    }

                    private void handleResult(AuthUserInfoData authUserInfoData) {
                        if (authUserInfoData != null) {
                            Logger.d(TAG, "authGetUserInfoV2 result -- " + authUserInfoData);
                            boolean isSuccess = TextUtils.isEmpty(authUserInfoData.getError());
                            if (callback != null) {
                                callback.onGetUserInfo(authUserInfoData);
                                if (!isSuccess) {
                                    callback.onFailure();
                                    notifyAuthFailure(authUserInfoData);
                                } else {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.i(TAG, "authGetUserInfoV2 failure! error msg=" + throwable.getMessage());
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.i(TAG, "authGetUserInfoV2 complete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Sends params as a JSON request body to the user-info endpoint. The callback order matches
     * the other Retrofit calls: onGetUserInfo, then onFailure plus notifyAuthFailure on an error
     * field, or onSuccess.
     */
    public void getAuthUserInfo(Map<String, Object> params, final IAuthGetUserInfoCallback callback) {
        apiService.getUserInfo(JsonRequestBody.toRequestBody(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<AuthUserInfoData>() {
                    @Override
                    public void accept(AuthUserInfoData authUserInfoData) throws Exception {
                        handleResult(authUserInfoData);
                    }

                    private void handleResult(AuthUserInfoData authUserInfoData) {
                        if (authUserInfoData != null) {
                            Logger.d(TAG, "authGetUserInfo result -- " + authUserInfoData);
                            boolean isSuccess = TextUtils.isEmpty(authUserInfoData.getError());
                            if (callback != null) {
                                callback.onGetUserInfo(authUserInfoData);
                                if (!isSuccess) {
                                    callback.onFailure();
                                    notifyAuthFailure(authUserInfoData);
                                } else {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.i(TAG, "authGetUserInfo failure! error msg=" + throwable.getMessage());
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.i(TAG, "authGetUserInfo complete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Gets user info from the api-router endpoint. Here success means ret equals SUCCESS_RET
     * rather than an empty error field, and a failed response is not forwarded to the global
     * callback.
     */
    public void getApiRouterUserInfo(Map<String, Object> params, final IApiRouterAuthUserInfoCallback callback) {
        apiService.getApiRouterUserInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<ApiRouterUserInfoData>() {
                    @Override
                    public void accept(ApiRouterUserInfoData apiRouterUserInfoData) throws Exception {
                        handleResult(apiRouterUserInfoData);
                    }

                    private void handleResult(ApiRouterUserInfoData apiRouterUserInfoData) {
                        if (apiRouterUserInfoData != null) {
                            Logger.d(TAG, "apiRouterGetUserInfo result -- " + apiRouterUserInfoData);
                            boolean isSuccess = SUCCESS_RET.equals(apiRouterUserInfoData.getRet());
                            if (callback != null) {
                                callback.onApiRouterResult(apiRouterUserInfoData);
                                if (!isSuccess) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.i(TAG, "apiRouterGetUserInfo failure! error msg=" + throwable.getMessage());
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.i(TAG, "apiRouterGetUserInfo complete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Asks for user info through the static alitaClient, so getAuthCode or requestAccessToken must
     * have built that client first. The request model carries a package name, the current
     * AccountSdk user token and a fixed client value, and it is executed with the access token
     * from param. The callback receives the data part of the response, followed by onFailure or
     * onSuccess.
     */
    public void getApiRouterUserInfoV2(ApiRouterAuthUserInfoParam param, final IApiRouterAuthUserInfoCallbackV2 callback) {
        Observable.create(new ObservableOnSubscribe<UserInfoResponse>() {
            @Override
            public void subscribe(ObservableEmitter<UserInfoResponse> emitter) throws Exception {
                if (alitaClient == null) {
                    Logger.e(TAG, "apiRouterGetUserInfoV2 failure! error msg= you shoud getAccessToken first!");
                    return;
                }
                UserInfoRequest request = new UserInfoRequest();
                UserRequestModel model = new UserRequestModel();
                model.setPackageName(PublicParams.TV_APP_ENUM.OptvAccountCentral.getPackageName());
                model.setToken(AccountSdk.getInstance(appContext).getAccessToken());
                model.setClient(4);
                request.setBizModel(model);
                // execute runs synchronously on the io thread. A thrown exception ends the attempt
                // and retry subscribes again, which builds a new request.
                emitter.onNext(alitaClient.execute(request, param.getAccessToken()));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<UserInfoResponse>() {
                    @Override
                    public void accept(UserInfoResponse response) throws Exception {
                        handleResult(response);
                    }

                    private void handleResult(UserInfoResponse response) {
                        if (response != null) {
                            Logger.d(TAG, "apiRouterGetUserInfo result -- " + JSON.toJSONString(response));
                            Logger.d(TAG, "apiRouterGetUserInfo result body -- " + JSON.toJSONString(response.getBody()));
                            boolean isSuccess = SUCCESS_RET.equals(response.getRet());
                            if (callback != null) {
                                UserInfoByTokenData data = response.getData();
                                // On success the data object is marked with SUCCESS_RET, so
                                // callers who judge the data by its own ret see success. On
                                // failure the data is passed on as received.
                                if (isSuccess) {
                                    data.setRet(SUCCESS_RET);
                                }
                                callback.onApiRouterResult(data);
                                if (!isSuccess) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.i(TAG, "apiRouterGetUserInfo failure! error msg=" + throwable.getMessage());
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.i(TAG, "apiRouterGetUserInfo complete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Forwards a server-side auth error from any AbstractAuthResultData to the global callback's
     * onFailure. It does nothing when the data is null or no global callback is set. Callers
     * invoke it after their own callback's onFailure.
     */
    private void notifyAuthFailure(AbstractAuthResultData authResultData) {
        Logger.d(TAG, "notifyAuthFailure: auth failure occurred!");
        if (authResultData != null && AccountSdk.getInstance(appContext).getAuthUserInfoCallback() != null) {
            String error = authResultData.getError();
            String errorDescription = authResultData.getErrorDescription();
            AccountSdk.getInstance(appContext).getAuthUserInfoCallback().onFailure(error, errorDescription);
            Logger.d(TAG, "notifyAuthFailure: error=" + error +
                    ", error_description=" + errorDescription);
        }
    }

    /**
     * Reads the gateway token persisted in AccountStore. An empty value means none was stored or
     * it was cleared by clearAccessToken.
     */
    private String getStoredAccessToken() {
        String accessToken = AccountStore.getInstance().getGatewayAccessToken();
        Logger.d(TAG, "AccessToken " + (TextUtils.isEmpty(accessToken) ? "is empty" : "loaded") + ".");
        return accessToken;
    }

    /**
     * Gets a new gateway token with the client-credentials grant through AlitaClientHolder's
     * client, after checking the network. It returns the access token on success and otherwise
     * throws an Exception carrying the server's error_description. The request is synchronous, so
     * it runs on the io thread of whichever chain needs the token.
     */
    private String fetchClientCredentialToken() throws Exception {
        checkNetwork();
        TokenRequest request = new TokenRequest();
        request.setGrantType(GrantType.CLIENT_CREDENTIALS);
        TokenResponse response = AlitaClientHolder.getClient().getAccessToken(request);

        // The response goes to AccountStore whatever its outcome; only afterwards does a failed
        // response become an exception.
        AccountStore.getInstance().saveGatewayAccessToken(response);

        if (!response.isSuccess()) {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response) + ".");
            throw new Exception(response.getError_description());
        }

        Logger.d(TAG, "Success , client credential token obtained.");
        return response.getAccess_token();
    }

    /**
     * Uses the stored token when there is one and fetches a new one only when it is empty. Either
     * way the result goes into accessTokenHolder, which the request* methods read. The stored
     * token's validity is not checked here; a refused token is dealt with later, by the repeat in
     * each handleResult.
     */
    private String obtainAccessToken() throws Exception {
        String accessToken = getStoredAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = fetchClientCredentialToken();
        }
        accessTokenHolder.setAccessToken(accessToken);
        return accessToken;
    }

    /**
     * Clears both copies, so the next obtainAccessToken cannot fall back to the stored token and
     * must fetch a new one. The holder is shared by all gateway calls, so any call that starts an
     * attempt after this also fetches anew.
     */
    private void clearAccessToken() {
        accessTokenHolder.clearAccessToken();
        AccountStore.getInstance().clearGatewayAccessToken();
    }

    /**
     * Each request* method has this shape. An anonymous BaseRequest names the gateway method, the
     * model becomes its biz model, and the call runs synchronously with the token in
     * accessTokenHolder. It must therefore run on a worker thread after obtainAccessToken has
     * filled the holder. The response is returned whatever its ret is, and the caller's
     * handleResult decides the outcome.
     */
    private RegisterCodeResponse requestRegisterCode(RegisterCodeModel model) {
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }

        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");

        BaseRequest<RegisterCodeResponse> request = new BaseRequest<RegisterCodeResponse>() {
            @Override
            protected String method() {
                return WebConstants.Path.GatewayMethod.REGISTER_CODE;
            }
        };
        // The token is read from the shared holder, which the calling chain filled earlier in the
        // same attempt when it was empty.
        String accessToken = accessTokenHolder.getAccessToken();
        request.setBizModel(model);
        RegisterCodeResponse response = AlitaClientHolder.getClient().execute(request, accessToken);

        if (!response.isSuccess()) {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        }

        return response;
    }

    /**
     * Same flow as requestRegisterCode, for the REGISTER gateway method. The response is still
     * logged in full.
     */
    private RegisterResponse requestRegister(RegisterModel model) {
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }

        // The model carries the password, so only its type is logged.
        Logger.d(TAG, "Request model = " + (model == null ? "null" : model.getClass().getSimpleName()) + ".");

        BaseRequest<RegisterResponse> request = new BaseRequest<RegisterResponse>() {
            @Override
            protected String method() {
                return WebConstants.Path.GatewayMethod.REGISTER;
            }
        };

        String accessToken = accessTokenHolder.getAccessToken();
        request.setBizModel(model);
        RegisterResponse response = AlitaClientHolder.getClient().execute(request, accessToken);

        if (!response.isSuccess()) {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        }

        return response;
    }

    /**
     * Same flow, for the LOGIN gateway method. Besides the model's type it also logs the
     * BaseRequest object itself.
     */
    private LoginResponse requestLogin(LoginModel model) {
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }

        // The model carries the password, so only its type is logged.
        Logger.d(TAG, "Request model = " + (model == null ? "null" : model.getClass().getSimpleName()) + ".");

        BaseRequest<LoginResponse> request = new BaseRequest<LoginResponse>() {
            @Override
            protected String method() {
                return WebConstants.Path.GatewayMethod.LOGIN;
            }
        };
        Logger.d(TAG, "BaseRequest = " + request + ".");

        String accessToken = accessTokenHolder.getAccessToken();
        request.setBizModel(model);
        LoginResponse response = AlitaClientHolder.getClient().execute(request, accessToken);

        if (!response.isSuccess()) {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        }

        return response;
    }

    /**
     * Same flow, for LOGIN_GET_IMAGE_CODE. The model holds only width, height and ticket, so it is
     * logged in full.
     */
    private GetImageCodeResponse requestImageCode(GetImageCodeModel model) {
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }

        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");

        BaseRequest<GetImageCodeResponse> request = new BaseRequest<GetImageCodeResponse>() {
            @Override
            protected String method() {
                return WebConstants.Path.GatewayMethod.LOGIN_GET_IMAGE_CODE;
            }
        };

        String accessToken = accessTokenHolder.getAccessToken();
        request.setBizModel(model);
        GetImageCodeResponse response = AlitaClientHolder.getClient().execute(request, accessToken);

        if (!response.isSuccess()) {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        }

        return response;
    }

    /**
     * Same flow, for LOGIN_VERIFY_IMAGE_CODE, with the image code and ticket logged in full.
     */
    private VerifyImageCodeResponse requestVerifyImageCode(VerifyImageCodeModel model) {
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }

        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");

        BaseRequest<VerifyImageCodeResponse> request = new BaseRequest<VerifyImageCodeResponse>() {
            @Override
            protected String method() {
                return WebConstants.Path.GatewayMethod.LOGIN_VERIFY_IMAGE_CODE;
            }
        };

        String accessToken = accessTokenHolder.getAccessToken();
        request.setBizModel(model);
        VerifyImageCodeResponse response = AlitaClientHolder.getClient().execute(request, accessToken);

        if (!response.isSuccess()) {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        }

        return response;
    }

    /**
     * Same flow, for the LOGOUT gateway method.
     */
    private LogoutResponse requestLogout(LogoutModel model) {
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }

        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");

        BaseRequest<LogoutResponse> request = new BaseRequest<LogoutResponse>() {
            @Override
            protected String method() {
                return WebConstants.Path.GatewayMethod.LOGOUT;
            }
        };

        String accessToken = accessTokenHolder.getAccessToken();
        request.setBizModel(model);
        LogoutResponse response = AlitaClientHolder.getClient().execute(request, accessToken);

        if (!response.isSuccess()) {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        }

        return response;
    }

    /**
     * Same flow, for RESET_PWD_CODE, the request that has a reset verify code sent to an account.
     */
    private ResetPwdCodeResponse requestResetPwdCode(ResetPwdCodeModel model) {
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }

        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");

        BaseRequest<ResetPwdCodeResponse> request = new BaseRequest<ResetPwdCodeResponse>() {
            @Override
            protected String method() {
                return WebConstants.Path.GatewayMethod.RESET_PWD_CODE;
            }
        };

        String accessToken = accessTokenHolder.getAccessToken();
        request.setBizModel(model);
        ResetPwdCodeResponse response = AlitaClientHolder.getClient().execute(request, accessToken);

        if (!response.isSuccess()) {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        }

        return response;
    }

    /**
     * Same flow, for the RESET_PWD gateway method.
     */
    private ResetPwdResponse requestResetPwd(ResetPwdModel model) {
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }

        // The model carries the password, so only its type is logged.
        Logger.d(TAG, "Request model = " + (model == null ? "null" : model.getClass().getSimpleName()) + ".");

        BaseRequest<ResetPwdResponse> request = new BaseRequest<ResetPwdResponse>() {
            @Override
            protected String method() {
                return WebConstants.Path.GatewayMethod.RESET_PWD;
            }
        };

        String accessToken = accessTokenHolder.getAccessToken();
        request.setBizModel(model);
        ResetPwdResponse response = AlitaClientHolder.getClient().execute(request, accessToken);

        if (!response.isSuccess()) {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        }

        return response;
    }

    /**
     * Same flow, for the QR_CODE gateway method. isGetTypeScenes gates only logging: the request
     * model and failed responses are logged only for the GET_CODE type, while a success is always
     * logged. The request sent is the same either way.
     */
    private QRCodeResponse requestQRCode(
            QRCodeModel model, boolean isGetTypeScenes) {
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }

        if (isGetTypeScenes) {
            Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");
        }

        BaseRequest<QRCodeResponse> request = new BaseRequest<QRCodeResponse>() {
            @Override
            protected String method() {
                return WebConstants.Path.GatewayMethod.QR_CODE;
            }
        };

        String accessToken = accessTokenHolder.getAccessToken();
        request.setBizModel(model);
        QRCodeResponse response = AlitaClientHolder.getClient().execute(request, accessToken);

        if (!response.isSuccess()) {
            if (isGetTypeScenes) {
                Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
            }
        } else {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        }

        return response;
    }

    /**
     * Same flow, for the AUTH_TOKEN gateway method.
     */
    private AuthTokenResponse requestAuthToken(AuthTokenModel model) {
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }

        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");

        BaseRequest<AuthTokenResponse> request = new BaseRequest<AuthTokenResponse>() {
            @Override
            protected String method() {
                return WebConstants.Path.GatewayMethod.AUTH_TOKEN;
            }
        };

        String accessToken = accessTokenHolder.getAccessToken();
        request.setBizModel(model);
        AuthTokenResponse response = AlitaClientHolder.getClient().execute(request, accessToken);

        if (!response.isSuccess()) {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        }

        return response;
    }

    /**
     * Same flow, for GET_USER_INFO, which looks up a user by token.
     */
    private GetUserInfoResponse requestUserInfo(GetUserInfoModel model) {
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }

        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");

        BaseRequest<GetUserInfoResponse> request = new BaseRequest<GetUserInfoResponse>() {
            @Override
            protected String method() {
                return WebConstants.Path.GatewayMethod.GET_USER_INFO;
            }
        };

        String accessToken = accessTokenHolder.getAccessToken();
        request.setBizModel(model);
        GetUserInfoResponse response = AlitaClientHolder.getClient().execute(request, accessToken);

        if (!response.isSuccess()) {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        }

        return response;
    }

    /**
     * Asks the gateway to send a registration code to the account in map. A successful response
     * with data stores its ticket in the instance field for register; a success ret without data
     * counts as failure and leaves the ticket as it was. A null map or callback returns at once
     * with no callback at all.
     */
    public void registerCode(Map<String, Object> map, final IRegisterCodeCallback callback) {
        if (map == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        // retry runs this whole body again on each resubscription, so getting the token, checking
        // the network and sending the request are all repeated per attempt.
        Observable.create(new ObservableOnSubscribe<RegisterCodeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<RegisterCodeResponse> emitter) throws Exception {
                // A non-empty token in the holder means a gateway token is already at hand. Only
                // when it is empty is one loaded from the store or fetched.
                boolean hasToken = !TextUtils.isEmpty(accessTokenHolder.getAccessToken());
                if (!hasToken) {
                    String accessToken = "";
                    try {
                        accessToken = obtainAccessToken();
                    } catch (Throwable throwable) {
                        // Emitting the error ends this attempt. hasToken then stays false because
                        // accessToken is still empty, so no request is sent. retry(RETRY_COUNT)
                        // then subscribes again, which runs obtainAccessToken() once more.
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }
                    hasToken = !TextUtils.isEmpty(accessToken);
                }

                if (hasToken) {
                    try {
                        // checkNetwork also runs inside fetchClientCredentialToken. With no
                        // network the attempt therefore fails there when a token must be fetched,
                        // and here otherwise; either way the exception reaches onError and retry.
                        checkNetwork();
                        // A missing "account" puts a null account into the model. A non-String
                        // value throws ClassCastException, which the catch below sends to onError,
                        // and it is retried like a network failure.
                        String account = (String) map.get("account");
                        RegisterCodeModel model = new RegisterCodeModel(account);
                        // onNext is followed at once by onComplete, so each attempt emits at most
                        // one response.
                        emitter.onNext(requestRegisterCode(model));
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<RegisterCodeResponse>() {
                    @Override
                    public void accept(RegisterCodeResponse response) throws Exception {
                        handleResult(response);
                    }

                    private void handleResult(RegisterCodeResponse response) {
                        Logger.d(TAG, "RegisterCodeResponse = " + PrintUtils.objectToJsonString(response) + ".");

                        if (response != null) {
                            // onRegisterCode receives every non-null response, success or failure,
                            // before any outcome callback.
                            callback.onRegisterCode(response);

                            String ret = response.getRet();
                            if (SUCCESS_RET.equals(ret)) {
                                if (response.getData() != null) {
                                    // The ticket is kept on the shared instance; register reads it
                                    // from there.
                                    ticket = response.getData().getTicket();
                                    callback.onSuccess();
                                } else {
                                    Logger.d(TAG, "Object response.getData() is null!");
                                    callback.onFailure();
                                }
                            } else {
                                // These codes make the client drop the gateway token from memory
                                // and from AccountStore, then make the whole call again with the
                                // same map and callback, which fetches a new token. The repeat is
                                // a new call, not the Rx retry, so RETRY_COUNT does not limit it;
                                // TOKEN_RENEWED_KEY in the map lets it happen once per call.
                                // The callback has already received onRegisterCode for this
                                // response. This chain still completes afterwards, so onComplete
                                // reaches the callback before the repeated call reports its
                                // result.
                                if (isRetryableErrorCode(response.getErrCode()) && map.put(TOKEN_RENEWED_KEY, true) == null) {
                                    clearAccessToken();
                                    registerCode(map, callback);
                                } else {
                                    String errorMsg = response.getErrMsg();
                                    Logger.d(TAG, "Response ret = " + ret +
                                            " , errorCode = " + response.getErrCode() +
                                            " , errorMsg = " + errorMsg + ".");
                                    // A failure whose errMsg is empty reaches the callback only
                                    // through the earlier onRegisterCode; neither onError nor
                                    // onFailure follows.
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        callback.onError(new Throwable(response.getErrMsg()));
                                    }
                                }
                            }
                        } else {
                            Logger.d(TAG, "Param 'response' is null!");
                            // A null response is reported as a plain failure, with no repeat and
                            // no error message.
                            callback.onFailure();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    // Reached once every resubscription has failed. For example, with no network
                    // all six attempts throw from checkNetwork, and only the last exception
                    // arrives here.
                    private void handleError(Throwable throwable) {
                        Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d(TAG, "onComplete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Completes registration with the code and password from map plus the ticket saved by an
     * earlier successful registerCode. registerCode must therefore succeed first on this instance,
     * or the ticket sent is empty. A success with data broadcasts a login through
     * AccountBroadcastUtil.
     */
    public void register(Map<String, Object> map, final IRegisterCallback callback) {
        if (map == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<RegisterResponse>() {
            @Override
            public void subscribe(ObservableEmitter<RegisterResponse> emitter) throws Exception {
                boolean hasToken = !TextUtils.isEmpty(accessTokenHolder.getAccessToken());
                if (!hasToken) {
                    String accessToken = "";
                    try {
                        accessToken = obtainAccessToken();
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }
                    hasToken = !TextUtils.isEmpty(accessToken);
                }

                if (hasToken) {
                    try {
                        checkNetwork();
                        String code = (String) map.get("code");
                        String password = (String) map.get("password");
                        // ticket is the instance field and is read again on each attempt, unlike
                        // resetPwd, which takes its ticket from map.
                        RegisterModel model = new RegisterModel(code, password, ticket);
                        emitter.onNext(requestRegister(model));
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<RegisterResponse>() {
                    @Override
                    public void accept(RegisterResponse response) throws Exception {
                        handleResult(response);
                    }

                    private void handleResult(RegisterResponse response) {
                        Logger.d(TAG, "RegisterResponse = " + PrintUtils.objectToJsonString(response) + ".");

                        if (response != null) {
                            callback.onRegister(response);

                            String ret = response.getRet();
                            if (SUCCESS_RET.equals(ret)) {
                                if (response.getData() != null) {
                                    // The login broadcast goes out before onSuccess, so receivers
                                    // may hear of the login before the callback does.
                                    AccountBroadcastUtil.sendBroadcastAccountLogin(appContext);
                                    callback.onSuccess();
                                } else {
                                    Logger.d(TAG, "Object response.getData() is null!");
                                    callback.onFailure();
                                }
                            } else {
                                // A repeat after a refused token sends the same ticket again,
                                // because clearAccessToken leaves the ticket alone.
                                if (isRetryableErrorCode(response.getErrCode()) && map.put(TOKEN_RENEWED_KEY, true) == null) {
                                    clearAccessToken();
                                    register(map, callback);
                                } else {
                                    String errorMsg = response.getErrMsg();
                                    Logger.d(TAG, "Response ret = " + ret +
                                            " , errorCode = " + response.getErrCode() +
                                            " , errorMsg = " + errorMsg + ".");
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        callback.onError(new Throwable(response.getErrMsg()));
                                    }
                                }
                            }
                        } else {
                            Logger.d(TAG, "Param 'response' is null!");
                            callback.onFailure();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d(TAG, "onComplete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Logs in with the account and password from map. A success with data broadcasts a login
     * before onSuccess. The repeat after a refused token reuses the same map, password included.
     */
    public void login(Map<String, Object> map, final ILoginCallback callback) {
        if (map == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<LoginResponse>() {
            @Override
            public void subscribe(ObservableEmitter<LoginResponse> emitter) throws Exception {
                boolean hasToken = !TextUtils.isEmpty(accessTokenHolder.getAccessToken());
                if (!hasToken) {
                    String accessToken = "";
                    try {
                        accessToken = obtainAccessToken();
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }
                    hasToken = !TextUtils.isEmpty(accessToken);
                }

                if (hasToken) {
                    try {
                        checkNetwork();
                        String account = (String) map.get("account");
                        String password = (String) map.get("password");
                        LoginModel model = new LoginModel(account, password);
                        emitter.onNext(requestLogin(model));
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<LoginResponse>() {
                    @Override
                    public void accept(LoginResponse response) throws Exception {
                        handleResult(response);
                    }

                    private void handleResult(LoginResponse response) {
                        Logger.d(TAG, "LoginResponse = " + PrintUtils.objectToJsonString(response) + ".");

                        if (response != null) {
                            // onLogin receives every non-null response, whatever its ret.
                            callback.onLogin(response);

                            String ret = response.getRet();
                            if (SUCCESS_RET.equals(ret)) {
                                if (response.getData() != null) {
                                    AccountBroadcastUtil.sendBroadcastAccountLogin(appContext);
                                    callback.onSuccess();
                                } else {
                                    Logger.d(TAG, "Object response.getData() is null!");
                                    callback.onFailure();
                                }
                            } else {
                                // After the first refusal the map carries TOKEN_RENEWED_KEY. A
                                // caller that reuses this map for a later login therefore gets no
                                // token renewal on that later call.
                                if (isRetryableErrorCode(response.getErrCode()) && map.put(TOKEN_RENEWED_KEY, true) == null) {
                                    clearAccessToken();
                                    login(map, callback);
                                } else {
                                    String errorMsg = response.getErrMsg();
                                    Logger.d(TAG, "Response ret = " + ret +
                                            " , errorCode = " + response.getErrCode() +
                                            " , errorMsg = " + errorMsg + ".");
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        callback.onError(new Throwable(response.getErrMsg()));
                                    }
                                }
                            }
                        } else {
                            Logger.d(TAG, "Param 'response' is null!");
                            callback.onFailure();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d(TAG, "onComplete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Fetches an image code of the width and height in map for the ticket in map. The Base64
     * string in the response is decoded with Base64.DEFAULT and handed to onImageGot as bytes.
     * Unlike the other gateway calls there is no raw-response callback, so a failure with an empty
     * errMsg produces no outcome callback, only onComplete.
     */
    public void getImageCode(Map<String, Object> map, final IGetImageCodeCallback callback) {
        if (map == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<GetImageCodeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<GetImageCodeResponse> emitter) throws Exception {
                boolean hasToken = !TextUtils.isEmpty(accessTokenHolder.getAccessToken());
                if (!hasToken) {
                    String accessToken = "";
                    try {
                        accessToken = obtainAccessToken();
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }
                    hasToken = !TextUtils.isEmpty(accessToken);
                }

                if (hasToken) {
                    try {
                        checkNetwork();
                        // The (int) cast unboxes an Integer. A missing key throws
                        // NullPointerException and a value of another boxed type throws
                        // ClassCastException; the catch sends either to onError, so it is retried
                        // like a network error.
                        int width = (int) map.get("width");
                        int height = (int) map.get("height");
                        // This ticket is a local read from map and hides the field that
                        // registerCode sets.
                        String ticket = (String) map.get("ticket");
                        GetImageCodeModel model = new GetImageCodeModel(width, height, ticket);
                        emitter.onNext(requestImageCode(model));
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<GetImageCodeResponse>() {
                    @Override
                    public void accept(GetImageCodeResponse response) throws Exception {
                        handleResult(response);
                    }

                    private void handleResult(GetImageCodeResponse response) {
                        Logger.d(TAG, "GetImageCodeResponse = " + PrintUtils.objectToJsonString(response) + ".");

                        if (response != null) {
                            String ret = response.getRet();
                            if (SUCCESS_RET.equals(ret)) {
                                if (response.getData() != null) {
                                    byte[] bytes = Base64.decode(
                                            response.getData().getImageCodesByteStr(),
                                            Base64.DEFAULT);
                                    // onImageGot receives the decoded bytes before onSuccess.
                                    callback.onImageGot(bytes);
                                    callback.onSuccess();
                                } else {
                                    Logger.d(TAG, "Object response.getData() is null!");
                                    callback.onFailure();
                                }
                            } else {
                                if (isRetryableErrorCode(response.getErrCode()) && map.put(TOKEN_RENEWED_KEY, true) == null) {
                                    clearAccessToken();
                                    getImageCode(map, callback);
                                } else {
                                    String errorMsg = response.getErrMsg();
                                    Logger.d(TAG, "Response ret = " + ret +
                                            " , errorCode = " + response.getErrCode() +
                                            " , errorMsg = " + errorMsg + ".");
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        callback.onError(new Throwable(response.getErrMsg()));
                                    }
                                }
                            }
                        } else {
                            Logger.d(TAG, "Param 'response' is null!");
                            callback.onFailure();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d(TAG, "onComplete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Checks the image code the user typed against the ticket from map. onVerifyResult receives
     * every non-null response, and success also needs data in the response.
     */
    public void verifyImageCode(Map<String, Object> map, final IVerifyImageCodeCallback callback) {
        if (map == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<VerifyImageCodeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<VerifyImageCodeResponse> emitter) throws Exception {
                boolean hasToken = !TextUtils.isEmpty(accessTokenHolder.getAccessToken());
                if (!hasToken) {
                    String accessToken = "";
                    try {
                        accessToken = obtainAccessToken();
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }
                    hasToken = !TextUtils.isEmpty(accessToken);
                }

                if (hasToken) {
                    try {
                        checkNetwork();
                        String imageCode = (String) map.get("imageCode");
                        String ticket = (String) map.get("ticket");
                        VerifyImageCodeModel model = new VerifyImageCodeModel(imageCode, ticket);
                        emitter.onNext(requestVerifyImageCode(model));
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<VerifyImageCodeResponse>() {
                    @Override
                    public void accept(VerifyImageCodeResponse response) throws Exception {
                        handleResult(response);
                    }

                    private void handleResult(VerifyImageCodeResponse response) {
                        Logger.d(TAG, "VerifyImageCodeResponse = " +
                                PrintUtils.objectToJsonString(response) + ".");

                        if (response != null) {
                            callback.onVerifyResult(response);

                            String ret = response.getRet();
                            if (SUCCESS_RET.equals(ret)) {
                                if (response.getData() != null) {
                                    callback.onSuccess();
                                } else {
                                    Logger.d(TAG, "Object response.getData() is null!");
                                    callback.onFailure();
                                }
                            } else {
                                // The repeat after a refused token sends the same image code and
                                // ticket.
                                if (isRetryableErrorCode(response.getErrCode()) && map.put(TOKEN_RENEWED_KEY, true) == null) {
                                    clearAccessToken();
                                    verifyImageCode(map, callback);
                                } else {
                                    String errorMsg = response.getErrMsg();
                                    Logger.d(TAG, "Response ret = " + ret +
                                            " , errorCode = " + response.getErrCode() +
                                            " , errorMsg = " + errorMsg + ".");
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        callback.onError(new Throwable(response.getErrMsg()));
                                    }
                                }
                            }
                        } else {
                            Logger.d(TAG, "Param 'response' is null!");
                            callback.onFailure();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d(TAG, "onComplete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Logs out the user token in map. Unlike the other gateway calls, a null callback is allowed:
     * every callback call here is guarded, and notifyError and notifyComplete check for null
     * themselves. Success here depends on ret alone, with no check on data.
     */
    public void logout(Map<String, Object> map, final ILogoutCallback callback) {
        if (map == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<LogoutResponse>() {
            @Override
            public void subscribe(ObservableEmitter<LogoutResponse> emitter) throws Exception {
                boolean hasToken = !TextUtils.isEmpty(accessTokenHolder.getAccessToken());
                if (!hasToken) {
                    String accessToken = "";
                    try {
                        accessToken = obtainAccessToken();
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }
                    hasToken = !TextUtils.isEmpty(accessToken);
                }

                if (hasToken) {
                    try {
                        checkNetwork();
                        // The token to log out comes from map; the gateway token used to
                        // authenticate the request comes from the holder.
                        String token = (String) map.get("token");
                        LogoutModel model = new LogoutModel(token);
                        emitter.onNext(requestLogout(model));
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<LogoutResponse>() {
                    @Override
                    public void accept(LogoutResponse response) throws Exception {
                        handleResult(response);
                    }

                    private void handleResult(LogoutResponse response) {
                        Logger.d(TAG, "LogoutResponse = " + PrintUtils.objectToJsonString(response) + ".");

                        if (response != null) {
                            if (callback != null) {
                                callback.onLogout(response);
                            }

                            String ret = response.getRet();
                            if (SUCCESS_RET.equals(ret)) {
                                // On success the logout is broadcast first, then the "qrcode"
                                // entry in the user preferences is set to an empty string and the
                                // saved accounts are cleared, all before onSuccess.
                                AccountBroadcastUtil.sendBroadcastAccountLogout(appContext);
                                PreferenceUtil.putString(PreferenceUtil.USER_PREFERENCES, "qrcode", "");
                                DataPersistenceManager.getInstance().clearAccounts();
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } else {
                                // The repeat passes the same callback, which may be null, since
                                // this method does not reject a null callback.
                                if (isRetryableErrorCode(response.getErrCode()) && map.put(TOKEN_RENEWED_KEY, true) == null) {
                                    clearAccessToken();
                                    logout(map, callback);
                                } else {
                                    String errorMsg = response.getErrMsg();
                                    Logger.d(TAG, "Response ret = " + ret +
                                            " , errorCode = " + response.getErrCode() +
                                            " , errorMsg = " + errorMsg + ".");
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        if (callback != null) {
                                            callback.onError(new Throwable(response.getErrMsg()));
                                        }
                                    }
                                }
                            }
                        } else {
                            Logger.d(TAG, "Param 'response' is null!");
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d(TAG, "onComplete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Has the gateway send a password-reset verify code to the account in map. onVerifyCodeGot
     * receives every non-null response, and success also needs data in the response.
     */
    public void resetPwdGetVerifyCode(Map<String, Object> map, final IResetPwdGetVerifyCodeCallback callback) {
        if (map == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<ResetPwdCodeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ResetPwdCodeResponse> emitter) throws Exception {
                boolean hasToken = !TextUtils.isEmpty(accessTokenHolder.getAccessToken());
                if (!hasToken) {
                    String accessToken = "";
                    try {
                        accessToken = obtainAccessToken();
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }
                    hasToken = !TextUtils.isEmpty(accessToken);
                }

                if (hasToken) {
                    try {
                        checkNetwork();
                        String account = (String) map.get("account");
                        ResetPwdCodeModel model = new ResetPwdCodeModel(account);
                        emitter.onNext(requestResetPwdCode(model));
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<ResetPwdCodeResponse>() {
                    @Override
                    public void accept(ResetPwdCodeResponse response) throws Exception {
                        handleResult(response);
                    }

                    private void handleResult(ResetPwdCodeResponse response) {
                        Logger.d(TAG, "ResetPwdCodeResponse  = " +
                                PrintUtils.objectToJsonString(response) + ".");

                        if (response != null) {
                            callback.onVerifyCodeGot(response);

                            String ret = response.getRet();
                            if (SUCCESS_RET.equals(ret)) {
                                if (response.getData() != null) {
                                    callback.onSuccess();
                                } else {
                                    Logger.d(TAG, "Object response.getData() is null!");
                                    callback.onFailure();
                                }
                            } else {
                                // The repeat sends the code request again, so the account may
                                // receive a second code if the first request reached the gateway.
                                if (isRetryableErrorCode(response.getErrCode()) && map.put(TOKEN_RENEWED_KEY, true) == null) {
                                    clearAccessToken();
                                    resetPwdGetVerifyCode(map, callback);
                                } else {
                                    String errorMsg = response.getErrMsg();
                                    Logger.d(TAG, "Response ret = " + ret +
                                            " , errorCode = " + response.getErrCode() +
                                            " , errorMsg = " + errorMsg + ".");
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        callback.onError(new Throwable(response.getErrMsg()));
                                    }
                                }
                            }
                        } else {
                            Logger.d(TAG, "Param 'response' is null!");
                            callback.onFailure();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d(TAG, "onComplete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Resets the password with the code, new password and ticket, all taken from map. Success here
     * depends on ret alone, with no check on data.
     */
    public void resetPwd(Map<String, Object> map, final IResetPwdCallback callback) {
        if (map == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<ResetPwdResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ResetPwdResponse> emitter) throws Exception {
                boolean hasToken = !TextUtils.isEmpty(accessTokenHolder.getAccessToken());
                if (!hasToken) {
                    String accessToken = "";
                    try {
                        accessToken = obtainAccessToken();
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }
                    hasToken = !TextUtils.isEmpty(accessToken);
                }

                if (hasToken) {
                    try {
                        checkNetwork();
                        String code = (String) map.get("code");
                        String password = (String) map.get("password");
                        // The ticket comes from map, not from the field that registerCode fills.
                        String ticket = (String) map.get("ticket");
                        ResetPwdModel model = new ResetPwdModel(code, password, ticket);
                        emitter.onNext(requestResetPwd(model));
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<ResetPwdResponse>() {
                    @Override
                    public void accept(ResetPwdResponse response) throws Exception {
                        handleResult(response);
                    }

                    private void handleResult(ResetPwdResponse response) {
                        Logger.d(TAG, "ResetPwdResponse = " +
                                PrintUtils.objectToJsonString(response) + ".");

                        if (response != null) {
                            callback.onReset(response);

                            String ret = response.getRet();
                            if (SUCCESS_RET.equals(ret)) {
                                callback.onSuccess();
                            } else {
                                if (isRetryableErrorCode(response.getErrCode()) && map.put(TOKEN_RENEWED_KEY, true) == null) {
                                    clearAccessToken();
                                    resetPwd(map, callback);
                                } else {
                                    String errorMsg = response.getErrMsg();
                                    Logger.d(TAG, "Response ret = " + ret +
                                            " , errorCode = " + response.getErrCode() +
                                            " , errorMsg = " + errorMsg + ".");
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        callback.onError(new Throwable(response.getErrMsg()));
                                    }
                                }
                            }
                        } else {
                            Logger.d(TAG, "Param 'response' is null!");
                            callback.onFailure();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d(TAG, "onComplete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Sends a QR-code request of the type in map, with the qrcode string when map holds one.
     * onQRCodeGot receives every non-null response. A success with data of SYNC_CODE type also
     * broadcasts a login.
     */
    public void getQRCode(Map<String, Object> map, final IGetQRCodeCallback callback) {
        if (map == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        // Read on the caller's thread before any chain exists, so map must hold an Integer under
        // "type"; a missing value throws NullPointerException straight to the caller.
        final int qrType = (int) map.get("type");
        // isGetTypeScenes changes only what is logged, in requestQRCode and in the completion
        // action.
        final boolean isGetTypeScenes = (qrType == QRCodeLoginParam.QRType.GET_CODE.getValue());
        Observable.create(new ObservableOnSubscribe<QRCodeResponse>() {
            @Override
            public void subscribe(ObservableEmitter<QRCodeResponse> emitter) throws Exception {
                boolean hasToken = !TextUtils.isEmpty(accessTokenHolder.getAccessToken());
                if (!hasToken) {
                    String accessToken = "";
                    try {
                        accessToken = obtainAccessToken();
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }
                    hasToken = !TextUtils.isEmpty(accessToken);
                }

                if (hasToken) {
                    try {
                        checkNetwork();
                        // Read again inside the attempt to build the model; it is the same map
                        // entry as the outer qrType.
                        int qrType = (int) map.get("type");
                        String qrCode = (String) map.get("qrcode");
                        QRCodeModel model = new QRCodeModel(qrType, qrCode);
                        emitter.onNext(requestQRCode(model, isGetTypeScenes));
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<QRCodeResponse>() {
                    @Override
                    public void accept(QRCodeResponse response) throws Exception {
                        handleResult(response);
                    }

                    private void handleResult(QRCodeResponse response) {
                        if (response != null) {
                            callback.onQRCodeGot(response);

                            String ret = response.getRet();
                            if (SUCCESS_RET.equals(ret)) {
                                Logger.d(TAG, "QRCodeResponse = " +
                                        PrintUtils.objectToJsonString(response) + ".");

                                if (response.getData() != null) {
                                    // Only the SYNC_CODE type broadcasts a login; other types
                                    // report onSuccess alone.
                                    if (qrType == QRCodeLoginParam.QRType.SYNC_CODE.getValue()) {
                                        AccountBroadcastUtil.sendBroadcastAccountLogin(appContext);
                                    }
                                    callback.onSuccess();
                                } else {
                                    Logger.d(TAG, "Object response.getData() is null!");
                                    callback.onFailure();
                                }
                            } else {
                                if (isRetryableErrorCode(response.getErrCode()) && map.put(TOKEN_RENEWED_KEY, true) == null) {
                                    clearAccessToken();
                                    getQRCode(map, callback);
                                } else if (!ErrorCode.ApiErrorCode.QRCODE_HAS_NOT_LOGIN.equals(response.getErrCode())) {
                                    String errorMsg = response.getErrMsg();
                                    Logger.d(TAG, "Response ret = " + ret +
                                            " , errorCode = " + response.getErrCode() +
                                            " , errorMsg = " + errorMsg + ".");
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        callback.onError(new Throwable(response.getErrMsg()));
                                    }
                                }
                            }
                        } else {
                            Logger.d(TAG, "Param 'response' is null!");
                            callback.onFailure();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // onComplete is logged only for GET_CODE requests, but notifyComplete runs
                        // for every type.
                        if (isGetTypeScenes) {
                            Logger.d(TAG, "onComplete!");
                        }
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Delegates to doAuthToken.
     */
    public void authToken(Map<String, Object> map, final IAuthTokenCallback callback) {
        doAuthToken(map, callback);
    }

    /**
     * Exchanges the token in map through the AUTH_TOKEN gateway method. A success with data saves
     * the data's token through PreferenceUtil.saveToken before onSuccess. A success without data
     * calls both onFailure overloads, the second with the response's errCode and errMsg. The
     * repeat after a refused token calls doAuthToken directly.
     */
    public void doAuthToken(Map<String, Object> map, final IAuthTokenCallback callback) {
        if (map == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<AuthTokenResponse>() {
            @Override
            public void subscribe(ObservableEmitter<AuthTokenResponse> emitter) throws Exception {
                boolean hasToken = !TextUtils.isEmpty(accessTokenHolder.getAccessToken());
                if (!hasToken) {
                    String accessToken = "";
                    try {
                        accessToken = obtainAccessToken();
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }
                    hasToken = !TextUtils.isEmpty(accessToken);
                }

                if (hasToken) {
                    try {
                        checkNetwork();
                        String token = (String) map.get("token");
                        AuthTokenModel model = new AuthTokenModel(token);
                        emitter.onNext(requestAuthToken(model));
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<AuthTokenResponse>() {
                    @Override
                    public void accept(AuthTokenResponse response) throws Exception {
                        handleResult(response);
                    }

                    private void handleResult(AuthTokenResponse response) {
                        Logger.d(TAG, "AuthTokenResponse = " +
                                PrintUtils.objectToJsonString(response) + ".");

                        if (response != null) {
                            callback.onAuthToken(response);

                            String ret = response.getRet();
                            if (SUCCESS_RET.equals(ret)) {
                                if (response.getData() != null) {
                                    // The token is saved before onSuccess, so the callback can
                                    // already read it from preferences.
                                    PreferenceUtil.saveToken(response.getData().getToken());
                                    callback.onSuccess();
                                } else {
                                    Logger.d(TAG, "Object response.getData() is null!");
                                    callback.onFailure();
                                    callback.onFailure(response.getErrCode(), response.getErrMsg());
                                }
                            } else {
                                if (isRetryableErrorCode(response.getErrCode()) && map.put(TOKEN_RENEWED_KEY, true) == null) {
                                    clearAccessToken();
                                    doAuthToken(map, callback);
                                } else {
                                    String errorMsg = response.getErrMsg();
                                    Logger.d(TAG, "Response ret = " + ret +
                                            " , errorCode = " + response.getErrCode() +
                                            " , errorMsg = " + errorMsg + ".");
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        callback.onError(new Throwable(response.getErrMsg()));
                                    }
                                }
                            }
                        } else {
                            Logger.d(TAG, "Param 'response' is null!");
                            callback.onFailure();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d(TAG, "onComplete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Same flow as the other request* methods, for the AUTH_TOKEN_HT gateway method.
     */
    private AuthHTResponse requestAuthHT(AuthHTRequestModel model) {
        if (model == null) {
            Logger.e(TAG, "Param 'model' is null.");
        }

        Logger.d(TAG, "Request model = " + PrintUtils.objectToJsonString(model) + ".");

        BaseRequest<AuthHTResponse> request = new BaseRequest<AuthHTResponse>() {
            @Override
            protected String method() {
                return WebConstants.Path.GatewayMethod.AUTH_TOKEN_HT;
            }
        };

        String accessToken = accessTokenHolder.getAccessToken();
        request.setBizModel(model);
        AuthHTResponse response = AlitaClientHolder.getClient().execute(request, accessToken);

        if (!response.isSuccess()) {
            Logger.d(TAG, "Failed , " + PrintUtils.objectToJsonString(response));
        } else {
            Logger.d(TAG, "Success , " + PrintUtils.objectToJsonString(response));
        }

        return response;
    }

    /**
     * Requests a token from the gateway using the token, isLogin, countryCode and packageName in
     * map, and reports it through IAuthAccessTokenCallback. On success the string in data is
     * wrapped in a new AccessTokenData with only its access token set, and passed to
     * onAuthAccessToken before onSuccess. A failure with an empty errMsg gets no outcome callback.
     */
    public void authHT(Map<String, Object> map, final IAuthAccessTokenCallback callback) {

        Observable.create(new ObservableOnSubscribe<AuthHTResponse>() {
            @Override
            public void subscribe(ObservableEmitter<AuthHTResponse> emitter) throws Exception {
                boolean hasToken = !TextUtils.isEmpty(accessTokenHolder.getAccessToken());
                if (!hasToken) {
                    String accessToken = "";
                    try {
                        accessToken = obtainAccessToken();
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }
                    hasToken = !TextUtils.isEmpty(accessToken);
                }

                if (hasToken) {
                    try {
                        checkNetwork();
                        String token = (String) map.get("token");
                        // The (boolean) cast unboxes a Boolean, so a missing "isLogin" throws
                        // NullPointerException inside the try; it reaches onError and is retried.
                        boolean isLogin = (boolean) map.get("isLogin");
                        String countryCode = (String) map.get("countryCode");
                        String packageName = (String) map.get("packageName");
                        AuthHTRequestModel model = new AuthHTRequestModel(token, packageName, isLogin, countryCode);
                        emitter.onNext(requestAuthHT(model));
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<AuthHTResponse>() {

                    @Override
                    public void accept(AuthHTResponse response) throws Exception {
                        handleResult(response);
                    }

                    private void handleResult(AuthHTResponse response) {
                        if (response != null) {
                            Logger.d(TAG, "authHT result -- " + JSON.toJSONString(response));
                            Logger.d(TAG, "authHT result body -- " + JSON.toJSONString(response.getBody()));
                            boolean isSuccess = SUCCESS_RET.equals(response.getRet());
                            if (isSuccess) {
                                if (callback != null) {
                                    // Here data is the token string itself, not an object.
                                    String accessToken = response.getData();
                                    AccessTokenData tokenData = new AccessTokenData();
                                    tokenData.setAccessToken(accessToken);
                                    callback.onAuthAccessToken(tokenData);
                                    callback.onSuccess();
                                }
                            } else {
                                // The repeat sends the same user token, country code and package
                                // name with a new gateway token.
                                if (isRetryableErrorCode(response.getErrCode()) && map.put(TOKEN_RENEWED_KEY, true) == null) {
                                    clearAccessToken();
                                    authHT(map, callback);
                                } else {
                                    String errorMsg = response.getErrMsg();
                                    String ret = response.getRet();
                                    Logger.d(TAG, "Response ret = " + ret +
                                            " , errorCode = " + response.getErrCode() +
                                            " , errorMsg = " + errorMsg + ".");
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        callback.onError(new Throwable(response.getErrMsg()));
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.w(TAG, "authHT failure! error msg=" + throwable.getMessage());
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.i(TAG, "authHT complete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Looks up the user that owns the token in map, through GET_USER_INFO. onQuery receives every
     * non-null response, and success also needs data in the response.
     */
    public void queryUserByToken(Map<String, Object> map, final IQueryUserByTokenCallback
            callback) {
        if (map == null) {
            Logger.w(TAG, "Param 'params' is null!");
            return;
        }

        if (callback == null) {
            Logger.w(TAG, "Param 'callback' is null!");
            return;
        }

        Observable.create(new ObservableOnSubscribe<GetUserInfoResponse>() {
            @Override
            public void subscribe(ObservableEmitter<GetUserInfoResponse> emitter) throws Exception {
                boolean hasToken = !TextUtils.isEmpty(accessTokenHolder.getAccessToken());
                if (!hasToken) {
                    String accessToken = "";
                    try {
                        accessToken = obtainAccessToken();
                    } catch (Throwable throwable) {
                        emitter.onError(throwable);
                        throwable.printStackTrace();
                    }
                    hasToken = !TextUtils.isEmpty(accessToken);
                }

                if (hasToken) {
                    try {
                        checkNetwork();
                        String token = (String) map.get("token");
                        GetUserInfoModel model = new GetUserInfoModel(token);
                        emitter.onNext(requestUserInfo(model));
                        emitter.onComplete();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        emitter.onError(throwable);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(new Consumer<GetUserInfoResponse>() {
                    @Override
                    public void accept(GetUserInfoResponse response) throws Exception {
                        handleResult(response);
                    }

                    private void handleResult(GetUserInfoResponse response) {
                        Logger.d(TAG, "GetUserInfoResponse = " + PrintUtils.objectToJsonString(response) + ".");

                        if (response != null) {
                            callback.onQuery(response);

                            String ret = response.getRet();
                            if (SUCCESS_RET.equals(ret)) {
                                if (response.getData() != null) {
                                    callback.onSuccess();
                                } else {
                                    Logger.d(TAG, "Object response.getData() is null!");
                                    callback.onFailure();
                                }
                            } else {
                                // The repeat looks up the same token with a new gateway token.
                                if (isRetryableErrorCode(response.getErrCode()) && map.put(TOKEN_RENEWED_KEY, true) == null) {
                                    clearAccessToken();
                                    queryUserByToken(map, callback);
                                } else {
                                    String errorMsg = response.getErrMsg();
                                    Logger.d(TAG, "Response ret = " + ret +
                                            " , errorCode = " + response.getErrCode() +
                                            " , errorMsg = " + errorMsg + ".");
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        callback.onError(new Throwable(response.getErrMsg()));
                                    }
                                }
                            }
                        } else {
                            Logger.d(TAG, "Param 'response' is null!");
                            callback.onFailure();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.d(TAG, "onError : " + throwable.getMessage() + ".");
                        notifyError(callback, throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.d(TAG, "onComplete!");
                        notifyComplete(callback);
                    }
                });
    }

    /**
     * Calls onComplete on the caller's callback when there is one, then on AccountSdk's global
     * callback when one is set. Each chain's completion action runs it once. A call repeated after
     * a refused token has a chain of its own, so in that case both callbacks receive onComplete
     * twice.
     */
    private void notifyComplete(ICallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
        if (AccountSdk.getInstance(appContext).getAuthUserInfoCallback() != null) {
            AccountSdk.getInstance(appContext).getAuthUserInfoCallback()
                    .onComplete();
        }
    }

    /**
     * Gives the throwable to the caller's callback as onError, then informs the global callback.
     * An ApiException also shows a short toast with its error and detail and goes to the global
     * callback as onFailure(error, detail). Any other throwable goes to the global callback's
     * onError.
     */
    private void notifyError(ICallback callback, Throwable throwable) {
        if (callback != null) {
            callback.onError(throwable);
        }

        if (throwable instanceof ApiException) {
            Logger.w(TAG, "Api exception, errorMsg=" + throwable.getMessage());
            ApiException apiException = (ApiException) throwable;
            // Error callbacks are observed on the main thread, so the toast is raised from there.
            ToastUtils.showShortToast("error=" + apiException.getErrorMessage() + ", " +
                    "errorDescription=" + apiException.getDetail());
            if (AccountSdk.getInstance(appContext).getAuthUserInfoCallback() != null) {
                AccountSdk.getInstance(appContext).getAuthUserInfoCallback()
                        .onFailure(apiException.getErrorMessage(), apiException.getDetail());
            }
        } else {
            if (AccountSdk.getInstance(appContext).getAuthUserInfoCallback() != null) {
                AccountSdk.getInstance(appContext).getAuthUserInfoCallback()
                        .onError(throwable);
            }
        }
    }

    /**
     * Builds one line per stack frame in the form file#class#method#line, for example
     * "Client.java#Client#run#42". It returns an empty string when the throwable has no frames.
     */
    private String stackTraceToString(Throwable e) {
        StringBuilder builder = new StringBuilder();
        StackTraceElement[] elements = e.getStackTrace();
        if (elements != null && elements.length > 0) {
            for (StackTraceElement ele : elements) {
                builder.append(ele.getFileName()).append("#").append(ele.getClassName())
                        .append("#")
                        .append(ele.getMethodName()).append("#").append(ele.getLineNumber())
                        .append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * Returns the throwable's message when it is non-empty, otherwise its stack-trace text, and an
     * empty string for a null throwable. The result is never null.
     */
    private String getErrorMessage(Throwable throwable) {
        if (throwable != null) {
            if (!TextUtils.isEmpty(throwable.getMessage())) {
                return throwable.getMessage();
            }
            return stackTraceToString(throwable);
        }
        return "";
    }

    // Error codes after which the gateway token is cleared and the call is repeated once.
    private boolean isRetryableErrorCode(String errCode) {
        // A switch on a String calls hashCode and would throw NullPointerException on null, so
        // this check must come first; it also makes an empty code return false.
        if (TextUtils.isEmpty(errCode)) {
            return false;
        }

        // Only these two gateway codes lead to a token renewal. Every other code, including other
        // auth errors, is reported to the caller as it is.
        switch (errCode) {
            case ErrorCode.GatewayErrorCode.AUTH_UNAUTHORIZED_REQUEST:
            case ErrorCode.GatewayErrorCode.AUTH_ACCESS_TOKEN_ILLEGAL:
                return true;
        }

        return false;
    }
}
