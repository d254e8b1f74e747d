/*
 * Runs the OAuth client calls of AuthApi end to end against GatewayTestApp.gateway for a TV user
 * signed in before each test. signIn stores the user's access token, then each test asks for an
 * authorization code, trades it for an access token, and uses that token to verify, refresh and
 * fetch user info. Every asynchronous call gets its own GatewayTestApp.Calls recorder, cast to the
 * callback interface. The test blocks on a named callback before it reads any recorded argument.
 * The code and token helpers take a flag that picks the V2 path or the plain REST path, so each
 * flow runs both ways.
 */
package com.ixlalor.tv.library.account.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.GatewayTestApp;
import com.ixlalor.tv.library.account.bean.AuthUserInfo;
import com.ixlalor.tv.library.account.callback.IAuthAccessTokenCallback;
import com.ixlalor.tv.library.account.callback.IAuthAccessTokenVerifyCallback;
import com.ixlalor.tv.library.account.callback.IAuthCodeCallback;
import com.ixlalor.tv.library.account.callback.IAuthGetUserInfoCallback;
import com.ixlalor.tv.library.account.callback.IAuthRefreshTokenCallback;
import com.ixlalor.tv.library.account.callback.ILoginCallback;
import com.ixlalor.tv.library.account.callback.ISdkAuthUserInfoCallback;
import com.ixlalor.tv.library.account.model.AccessTokenData;
import com.ixlalor.tv.library.account.model.AuthCodeData;
import com.ixlalor.tv.library.account.model.AuthUserInfoData;
import com.ixlalor.tv.library.account.model.RefreshTokenData;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LoginResponse;
import com.ixlalor.tv.library.account.retrofit.params.ApiRouterAuthUserInfoParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthAccessTokenParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthRefreshTokenParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthUserInfoParam;
import com.ixlalor.tv.library.account.retrofit.params.LoginParam;
import com.ixlalor.tv.library.account.retrofit.util.crypto.RsaUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A client app's OAuth calls through AuthApi, for the user signed in on the TV, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GatewayTestApp.class, instrumentedPackages = "com.ixlalor.alita")
public class AuthApiTest {
    /**
     * Added to the gateway in signIn; every user-info assertion compares the returned email
     * against this value.
     */
    private static final String EMAIL = "ivy@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AuthApi api = AuthApi.getInstance(app);
    /**
     * The signed-in user's own access token, set by signIn; only the router user-info calls use
     * it, as the second argument of ApiRouterAuthUserInfoParam.
     */
    private String userToken;

    /**
     * A fresh recorder for each request, so names, has and arg reflect only the callbacks of that
     * one call.
     */
    private static GatewayTestApp.Calls calls() {
        return new GatewayTestApp.Calls();
    }

    @Before
    public void signIn() {
        // The account has to exist on the gateway before login; otherwise the cast of the onLogin
        // argument to LoginResponse below has no login data to read.
        GatewayTestApp.gateway.addAccount(EMAIL);
        GatewayTestApp.Calls c = calls();
        // The password goes into LoginParam RSA-encrypted with RsaUtil.PUBLIC_KEY rather than as
        // plain text.
        AccountSdk.getInstance(app).login(new LoginParam(EMAIL, RsaUtil.encryptString("secret123!", RsaUtil.PUBLIC_KEY)),
                c.as(ILoginCallback.class));
        c.await("onComplete");
        // The test persists the login data itself, then polls until AccountSdk reports a non-empty
        // access token, because the stored value is not readable at once.
        DataPersistenceManager.getInstance().persist(((LoginResponse) c.arg("onLogin")).getData());
        GatewayTestApp.waitFor(() -> !AccountSdk.getInstance(app).getAccessToken().isEmpty());
        userToken = AccountSdk.getInstance(app).getAccessToken();
    }

    /**
     * Requests a code with one fixed AuthCodeParam, through authCodeV2 when sdk is true and
     * authCode otherwise, and returns the code carried by onAuthCode.
     */
    private String code(boolean sdk) {
        GatewayTestApp.Calls c = calls();
        AuthCodeParam param = new AuthCodeParam("tv", "user", "s1", null, "tv-secret");
        if (sdk) {
            api.authCodeV2(param, c.as(IAuthCodeCallback.class));
        } else {
            api.authCode(param, c.as(IAuthCodeCallback.class));
        }
        c.await("onComplete");
        // The recorded callback names are the failure message, so a failed request shows which
        // callbacks fired instead of onSuccess.
        assertTrue(c.names(), c.has("onSuccess"));
        return ((AuthCodeData) c.arg("onAuthCode")).getCode();
    }

    /**
     * Trades a code for tokens with the same "tv" and "tv-secret" values that code() used,
     * choosing the V2 or REST exchange by the flag.
     */
    private AccessTokenData token(String code, boolean sdk) {
        GatewayTestApp.Calls c = calls();
        AuthAccessTokenParam param = new AuthAccessTokenParam("tv", "tv-secret", code, "user", null);
        if (sdk) {
            api.authAccessTokenV2(param, c.as(IAuthAccessTokenCallback.class));
        } else {
            api.authAccessToken(param, c.as(IAuthAccessTokenCallback.class));
        }
        c.await("onComplete");
        assertTrue(c.names(), c.has("onSuccess"));
        return (AccessTokenData) c.arg("onAuthAccessToken");
    }

    @Test
    public void codeAndTokenThroughTheClientAndTheRestApi() {
        // Each path exchanges a code it issued itself, and both are expected to give access tokens
        // with the "at-" prefix.
        AccessTokenData viaClient = token(code(true), true);
        assertTrue(viaClient.getAccessToken().startsWith("at-"));

        // Kept in a variable so that the same code can be offered a second time below.
        String code = code(false);
        AccessTokenData viaRest = token(code, false);
        assertTrue(viaRest.getAccessToken().startsWith("at-"));

        // a code is good for one token only
        GatewayTestApp.Calls reused = calls();
        // The second exchange of an already used code must end in onFailure with no onSuccess.
        api.authAccessToken(new AuthAccessTokenParam("tv", "tv-secret", code, "user", null), reused.as(IAuthAccessTokenCallback.class));
        reused.await("onComplete");
        assertTrue(reused.names(), reused.has("onFailure") && !reused.has("onSuccess"));

        GatewayTestApp.Calls check = calls();
        api.checkAuthAccessToken(viaRest.getAccessToken(), check.as(IAuthAccessTokenVerifyCallback.class));
        check.await("onComplete");
        assertTrue(check.names(), check.has("onSuccess"));

        GatewayTestApp.Calls refresh = calls();
        // Refreshing with the REST path's refresh token must give an access token that differs
        // from the one it replaces.
        api.authRefreshToken(new AuthRefreshTokenParam("tv", "tv-secret", viaRest.getRefreshToken()),
                refresh.as(IAuthRefreshTokenCallback.class));
        refresh.await("onComplete");
        assertTrue(refresh.names(), refresh.has("onSuccess"));
        assertNotEquals(viaRest.getAccessToken(), ((RefreshTokenData) refresh.arg("onAuthTokenRefresh")).getAccessToken());

        GatewayTestApp.Calls bad = calls();
        // A token the gateway never issued must fail verification rather than succeed.
        api.checkAuthAccessToken("at-unknown", bad.as(IAuthAccessTokenVerifyCallback.class));
        bad.await("onComplete");
        assertTrue(bad.names(), bad.has("onFailure") && !bad.has("onSuccess"));
    }

    @Test
    public void userInfoForTheClientsToken() {
        // A token from the REST path serves both the direct lookup and the router lookup below.
        String accessToken = token(code(false), false).getAccessToken();

        GatewayTestApp.Calls direct = calls();
        api.authGetUserInfo(new AuthUserInfoParam("tv", "", accessToken, "", "user", "v1.0.0"),
                direct.as(IAuthGetUserInfoCallback.class));
        direct.await("onComplete");
        assertEquals(EMAIL, ((AuthUserInfoData) direct.arg("onGetUserInfo")).getEmail());

        GatewayTestApp.Calls exchange = calls();
        // authGetUserInfoV2 takes a fresh code rather than a token, so one call both exchanges it
        // and returns the user info.
        api.authGetUserInfoV2(new AuthAccessTokenParam("tv", "tv-secret", code(false), "user", null),
                exchange.as(IAuthGetUserInfoCallback.class));
        exchange.await("onComplete");
        assertTrue(exchange.names(), exchange.has("onSuccess"));
        assertEquals(EMAIL, ((AuthUserInfoData) exchange.arg("onGetUserInfo")).getEmail());

        GatewayTestApp.Calls router = calls();
        api.apiRouterAuthUserInfo(new ApiRouterAuthUserInfoParam(accessToken, userToken), router.as(ISdkAuthUserInfoCallback.class));
        // The router call is awaited on onUserInfo or onFailure instead of onComplete; on failure,
        // the arg read below finds no onUserInfo argument.
        router.await("onUserInfo", "onFailure");
        assertEquals(EMAIL, ((AuthUserInfo) router.arg("onUserInfo")).getEmail());

        // V2 goes through the client built by authAccessTokenV2
        String clientToken = token(code(true), true).getAccessToken();
        GatewayTestApp.Calls routerV2 = calls();
        api.apiRouterAuthUserInfoV2(new ApiRouterAuthUserInfoParam(clientToken, userToken), routerV2.as(ISdkAuthUserInfoCallback.class));
        routerV2.await("onComplete");
        AuthUserInfo info = (AuthUserInfo) routerV2.arg("onUserInfo");
        assertEquals(EMAIL, info.getEmail());
        assertFalse(info.getUid().isEmpty());
    }
}
