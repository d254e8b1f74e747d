/*
 * Declares the account service's HTTP endpoints for Retrofit. Each method maps to one relative
 * path, resolved against the base URL of the Retrofit instance that creates the interface, and
 * returns an RxJava Observable that emits the parsed body. Form-encoded calls take single fields
 * or a field map, while the rest post a RequestBody the caller builds, including its content type.
 * getAccessToken and refreshToken post to the same path and differ only in the field map sent and
 * the type the reply is parsed into. Only loginAccount wraps its result in Response, so its caller
 * also sees HTTP status and headers.
 */
package com.ixlalor.tv.library.account.api;

import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.AccessTokenData;
import com.ixlalor.tv.library.account.model.ApiRouterUserInfoData;
import com.ixlalor.tv.library.account.model.AuthAccessTokenVerifyData;
import com.ixlalor.tv.library.account.model.AuthCodeData;
import com.ixlalor.tv.library.account.model.AuthTokenData;
import com.ixlalor.tv.library.account.model.AuthUserInfoData;
import com.ixlalor.tv.library.account.model.GetImageCodeData;
import com.ixlalor.tv.library.account.model.GetQRCodeData;
import com.ixlalor.tv.library.account.model.LoginData;
import com.ixlalor.tv.library.account.model.QueryUserByTokenData;
import com.ixlalor.tv.library.account.model.RefreshTokenData;
import com.ixlalor.tv.library.account.model.RegisterCodeData;
import com.ixlalor.tv.library.account.model.RegisterData;
import com.ixlalor.tv.library.account.model.ResetPwdCodeData;
import com.ixlalor.tv.library.account.model.ResetPwdData;
import com.ixlalor.tv.library.account.model.SyncQRCodeData;
import com.ixlalor.tv.library.account.model.VerifyImageCodeData;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Account service api
 */
public interface AccountApi {

    /**
     * Sends the token as the single form field "token" rather than as a header, unlike
     * authorizeSdk.
     */
    @FormUrlEncoded
    @POST("v2/oauth/check_token")
    Observable<AuthAccessTokenVerifyData> checkAccessToken(@Field("token") String token);

    /**
     * The token travels as an HTTP header named "token", and every other parameter goes as a form
     * field taken from the map; Retrofit rejects a null key or value in that map while building
     * the request.
     */
    @FormUrlEncoded
    @POST("v2/oauth/authorize/sdk")
    Observable<AuthCodeData> authorizeSdk(@Header("token") String token, @FieldMap Map<String, Object> field);

    /**
     * Get Access Token
     */
    @FormUrlEncoded
    @POST("v2/oauth/token")
    Observable<AccessTokenData> getAccessToken(@FieldMap Map<String, Object> field);

    /**
     * Get register code
     */
    @POST("tv/register/verifyCode/get")
    Observable<AbstractResultData<RegisterCodeData>> getRegisterCode(@Body RequestBody body);

    /**
     * Refresh accessToken
     */
    @FormUrlEncoded
    @POST("v2/oauth/token")
    Observable<RefreshTokenData> refreshToken(@FieldMap Map<String, Object> field);

    /**
     * Register
     */
    @POST("tv/register")
    Observable<AbstractResultData<RegisterData>> register(@Body RequestBody body);

    /**
     * Auth user info
     */
    @GET("v2/api/router")
    Observable<ApiRouterUserInfoData> getApiRouterUserInfo(@QueryMap Map<String, Object> field);

    /**
     * Logout
     */
    @POST("tv/logout")
    Observable<AbstractResultData> logout(@Body RequestBody body);

    /**
     * Login with account
     */
    @POST("tv/login/account")
    Observable<Response<AbstractResultData<LoginData>>> loginAccount(@Body RequestBody body);

    /**
     * Get image code
     */
    @POST("tv/login/getImageCode")
    Observable<AbstractResultData<GetImageCodeData>> getImageCode(@Body RequestBody body);

    /**
     * Verify image code
     */
    @POST("tv/login/verifyImageCode")
    Observable<AbstractResultData<VerifyImageCodeData>> verifyImageCode(@Body RequestBody body);

    /**
     * The reply comes wrapped in AbstractResultData, like the other tv/ endpoints that post a
     * RequestBody.
     */
    @POST("tv/token/auth")
    Observable<AbstractResultData<AuthTokenData>> getAuthToken(@Body RequestBody body);

    /**
     * Unlike the tv/ calls, the reply is parsed straight into AuthUserInfoData without the
     * AbstractResultData wrapper.
     */
    @POST("uc/oauth2/v1.0/getUserInfo")
    Observable<AuthUserInfoData> getUserInfo(@Body RequestBody body);

    /**
     * Get reset code
     */
    @POST("tv/passwordReset/verifyCode/get")
    Observable<AbstractResultData<ResetPwdCodeData>> getResetPwdCode(@Body RequestBody body);

    /**
     * Reset pwd
     */
    @POST("tv/passwordReset")
    Observable<AbstractResultData<ResetPwdData>> resetPwd(@Body RequestBody body);

    /**
     * Query user info by token
     */
    @POST("user/get/")
    Observable<AbstractResultData<QueryUserByTokenData>> queryUserByToken(@Body RequestBody body);

    /**
     * Get QRCode
     */
    @POST("tv/h5/qrcode")
    Observable<AbstractResultData<GetQRCodeData>> getQRCode(@Body RequestBody body);

    /**
     * Also unwrapped: the body is parsed directly into SyncQRCodeData.
     */
    @POST("uc/login/v1.0/qrcode")
    Observable<SyncQRCodeData> syncQRCode(@Body RequestBody body);

}
