/*
 * Robolectric tests that drive each AccountSdk gateway job through its callback interface against
 * the GatewayServer held by GatewayTestApp. Every call gets a fresh Calls recorder: as() supplies
 * the callback, await() blocks on the named callbacks, and has() and arg() read what arrived
 * afterwards. The sdk and the gateway are shared across tests, and each test signs up its own
 * address, so accounts do not clash. Sign-in state is checked through sdk readers and through the
 * broadcasts recorded by the shadow application. Some steps depend on the persisted state catching
 * up, so those steps poll with waitFor.
 */
package com.ixlalor.tv.library.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.ixlalor.tv.library.account.callback.IVerifyImageCodeCallback;
import com.ixlalor.tv.library.account.model.AccessTokenData;
import com.ixlalor.tv.library.account.model.AbstractResultData;
import com.ixlalor.tv.library.account.model.LoginData;
import com.ixlalor.tv.library.account.model.SyncQRCodeData;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.persist.store.AccountManagerStore;
import com.ixlalor.tv.library.account.persist.store.AccountStore;
import com.ixlalor.tv.library.account.retrofit.authenticator.TokenAuthenticator;
import com.ixlalor.tv.library.account.retrofit.gateway.response.AuthTokenResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.GetUserInfoResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LoginResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.QRCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.RegisterResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.ResetPwdCodeResponse;
import com.ixlalor.tv.library.account.retrofit.gateway.response.VerifyImageCodeResponse;
import com.ixlalor.tv.library.account.retrofit.params.AuthHTParam;
import com.ixlalor.tv.library.account.retrofit.params.AuthTokenParam;
import com.ixlalor.tv.library.account.retrofit.params.GetImageCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.LoginParam;
import com.ixlalor.tv.library.account.retrofit.params.LogoutParam;
import com.ixlalor.tv.library.account.retrofit.params.QRCodeLoginParam;
import com.ixlalor.tv.library.account.retrofit.params.QueryUserByTokenParam;
import com.ixlalor.tv.library.account.retrofit.params.RegisterCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.RegisterParam;
import com.ixlalor.tv.library.account.retrofit.params.ResetPwdGetVerCodeParam;
import com.ixlalor.tv.library.account.retrofit.params.ResetPwdParam;
import com.ixlalor.tv.library.account.retrofit.params.VerifyImageCodeParam;
import com.ixlalor.tv.library.account.retrofit.util.crypto.RsaUtil;
import com.ixlalor.tv.library.account.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import host.GatewayServer;

/** The account SDK's gateway jobs, as the account screens call them, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GatewayTestApp.class, instrumentedPackages = "com.ixlalor.alita")
public class AccountSdkTest {
    /**
     * Sign-in and sign-out announce themselves with these broadcast actions, and broadcast() looks
     * for them.
     */
    private static final String LOGIN = "com.ixlalor.tv.android.account.action.ACCOUNT_LOGIN";
    private static final String LOGOUT = "com.ixlalor.tv.android.account.action.ACCOUNT_LOGOUT";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountSdk sdk = AccountSdk.getInstance(app);
    /**
     * The gateway is a static field of the test application, so accounts and codes added by one
     * test stay visible to later ones.
     */
    private final GatewayServer gateway = GatewayTestApp.gateway;

    /**
     * The gateway only accepts a password encrypted with the SDK's public key; the first test
     * shows that plain text is refused.
     */
    private static String encrypted(String password) {
        return RsaUtil.encryptString(password, RsaUtil.PUBLIC_KEY);
    }

    /**
     * A new recorder per call keeps has() and arg() limited to that one call's callbacks.
     */
    private static GatewayTestApp.Calls calls() {
        return new GatewayTestApp.Calls();
    }

    /**
     * Scans every broadcast the application has sent and returns true on the first one with the
     * given action.
     */
    private boolean broadcast(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Signs in as LoginActivity does: gateway sign-in, then the system account and the provider row. */
    private LoginData signIn(String email) {
        // The gateway refuses sign-in for an address it does not know, so the account is added
        // first.
        gateway.addAccount(email);
        GatewayTestApp.Calls c = calls();
        sdk.login(new LoginParam(email, encrypted("secret123!")), c.as(ILoginCallback.class));
        c.await("onComplete");
        // names() serves as the failure message, so a failed assertion lists the callbacks that
        // did arrive.
        assertTrue(c.names(), c.has("onSuccess"));
        LoginData data = ((LoginResponse) c.arg("onLogin")).getData();
        // The system account is added under the account type the SDK reads, before the login data
        // is persisted against it.
        AccountManager.get(app).addAccountExplicitly(new Account(email, "com.oneplustv.account"), "x", null);
        // Persisting writes the token and fields that getAccessToken, getAccountName and
        // getAccountField read later.
        DataPersistenceManager.getInstance().persist(data);
        // the system account is there at once; wait for the stored token too
        GatewayTestApp.waitFor(() -> data.getToken().equals(sdk.getAccessToken()));
        return data;
    }

    @Test
    public void signInLeavesTheAccountBehindAndLogoutClearsIt() {
        GatewayTestApp.Calls refused = calls();
        gateway.addAccount("ann@example.com");
        sdk.login(new LoginParam("ann@example.com", "plain-text"), refused.as(ILoginCallback.class));
        refused.await("onComplete");
        assertTrue(refused.names(), refused.has("onError") && !refused.has("onSuccess"));
        // A refused sign-in must not send the login broadcast, so the broadcast checked after
        // signIn comes from the successful attempt.
        assertFalse(broadcast(LOGIN));

        LoginData data = signIn("ann@example.com");
        assertTrue(broadcast(LOGIN));
        assertEquals(data.getToken(), sdk.getAccessToken());
        assertEquals("ann@example.com", sdk.getAccountName());
        assertEquals(data.getUserId(), sdk.getAccountField("userId"));
        // The field written here goes to the same stored account that getAccountField reads back.
        sdk.setAccountField("ht_token", "ht-1");
        assertEquals("ht-1", sdk.getAccountField("ht_token"));

        GatewayTestApp.Calls out = calls();
        sdk.logout(new LogoutParam(data.getToken(), data.getUserId()), out.as(ILogoutCallback.class));
        out.await("onComplete");
        assertTrue(out.names(), out.has("onSuccess"));
        assertTrue(broadcast(LOGOUT));
        assertFalse(sdk.isLogin());
        // After logout the token reader answers an empty string, not null.
        assertEquals("", sdk.getAccessToken());
    }

    @Test
    public void logoutAllSignsOutTheStoredAccount() {
        LoginData data = signIn("bob@example.com");
        // logoutAll completes asynchronously, so the test polls isLogin until it turns false.
        sdk.logoutAll();
        GatewayTestApp.waitFor(() -> !sdk.isLogin());
        // the gateway no longer knows the token
        GatewayTestApp.Calls c = calls();
        sdk.queryUserInfoByToken(new QueryUserByTokenParam(data.getToken(), "en"), c.as(IQueryUserByTokenCallback.class));
        c.await("onComplete");
        // The gateway rejects the token that logoutAll revoked, and the query reports that through
        // the error code of its result.
        assertEquals("SERVICE_AUTH_TOKEN_INVALID", ((GetUserInfoResponse) c.arg("onQuery")).getErrCode());
    }

    @Test
    public void registerWithTheMailedCode() {
        GatewayTestApp.Calls code = calls();
        sdk.registerCode(new RegisterCodeParam("cat@example.com"), code.as(IRegisterCodeCallback.class));
        code.await("onComplete");
        assertTrue(code.names(), code.has("onSuccess"));

        GatewayTestApp.Calls reg = calls();
        // mailedCode returns the code the gateway sent for the address, which is what ties the
        // registration to the earlier registerCode call.
        sdk.register(new RegisterParam(gateway.mailedCode("cat@example.com"), encrypted("secret123!")),
                reg.as(IRegisterCallback.class));
        reg.await("onComplete");
        assertTrue(reg.names(), reg.has("onSuccess"));
        assertEquals("cat@example.com", ((RegisterResponse) reg.arg("onRegister")).getData().getEmail());
        // A successful registration also signs the user in, which is why the login broadcast
        // appears.
        assertTrue(broadcast(LOGIN));
    }

    @Test
    public void resetPasswordWithTheMailedCode() {
        gateway.addAccount("dan@example.com");
        GatewayTestApp.Calls code = calls();
        sdk.resetPwdGetVerifyCode(new ResetPwdGetVerCodeParam("dan@example.com"), code.as(IResetPwdGetVerifyCodeCallback.class));
        code.await("onComplete");
        // The ticket from the code request has to accompany the reset, along with the mailed code.
        String ticket = ((ResetPwdCodeResponse) code.arg("onVerifyCodeGot")).getData().getTicket();

        GatewayTestApp.Calls wrong = calls();
        // A wrong code with a valid ticket must not reset the password; the test only asserts that
        // no onSuccess arrived.
        sdk.resetPwd(new ResetPwdParam("000000x", encrypted("newSecret1!"), ticket), wrong.as(IResetPwdCallback.class));
        wrong.await("onComplete", "onError");
        assertFalse(wrong.names(), wrong.has("onSuccess"));

        GatewayTestApp.Calls reset = calls();
        sdk.resetPwd(new ResetPwdParam(gateway.mailedCode("dan@example.com"), encrypted("newSecret1!"), ticket),
                reset.as(IResetPwdCallback.class));
        reset.await("onComplete");
        assertTrue(reset.names(), reset.has("onSuccess"));
    }

    @Test
    public void qrCodeSignInAfterThePhoneConfirms() throws Exception {
        gateway.addAccount("eve@example.com");
        GatewayTestApp.Calls get = calls();
        // GET_CODE returns both the code to show and the URL the phone opens to confirm it.
        sdk.getQRCode(new QRCodeLoginParam(QRCodeLoginParam.QRType.GET_CODE), get.as(IGetQRCodeCallback.class));
        get.await("onComplete");
        QRCodeResponse qr = (QRCodeResponse) get.arg("onQRCodeGot");
        String qrcode = qr.getData().getQrcode();

        GatewayTestApp.Calls waiting = calls();
        sdk.getQRCode(new QRCodeLoginParam(QRCodeLoginParam.QRType.SYNC_CODE, qrcode), waiting.as(IGetQRCodeCallback.class));
        waiting.await("onComplete");
        // Before confirmation, a SYNC_CODE poll completes with neither onSuccess nor onError,
        // which lets the caller keep polling.
        assertFalse(waiting.names(), waiting.has("onSuccess") || waiting.has("onError"));

        // Opening the redirect URL with the code and address confirms the sign-in as the phone
        // would; reading one byte makes sure the request is actually sent.
        try (InputStream page = new URL(qr.getData().getRedirectUrl() + "?qrcode=" + qrcode + "&email=eve@example.com").openStream()) {
            page.read();
        }
        GatewayTestApp.Calls sync = calls();
        sdk.getQRCode(new QRCodeLoginParam(QRCodeLoginParam.QRType.SYNC_CODE, qrcode), sync.as(IGetQRCodeCallback.class));
        sync.await("onComplete");
        assertTrue(sync.names(), sync.has("onSuccess"));
        assertEquals("eve@example.com", ((QRCodeResponse) sync.arg("onQRCodeGot")).getData().getEmail());
        // A confirmed QR code signs in like a password login and sends the same broadcast.
        assertTrue(broadcast(LOGIN));

        // a poll result that is not "1" carrying the sync payload stores the account it names
        Account eve = new Account("eve@example.com", "com.oneplustv.account");
        AccountManager.get(app).addAccountExplicitly(eve, "x", null);
        // The JSON nests the payload under data.data, the shape storeResult reads.
        AbstractResultData<SyncQRCodeData> polled = new Gson().fromJson("{\"ret\":\"0\",\"data\":{\"data\":"
                + "{\"encodeEmail\":\"eve@example.com\"}}}", new TypeToken<AbstractResultData<SyncQRCodeData>>() {}.getType());
        AccountManagerStore.getInstance().storeResult(polled);
        // storeResult copies encodeEmail into the user data of the system account that the payload
        // names.
        assertEquals("eve@example.com", AccountManager.get(app).getUserData(eve, "encodeEmail"));
    }

    @Test
    public void riskySignInPassesWithTheImageCode() {
        gateway.addAccount("fay@example.com");
        // A risky account answers login with SERVICE_LOGIN_RISK_IMAGECODE and a ticket rather than
        // a token.
        gateway.markRisky("fay@example.com");
        GatewayTestApp.Calls login = calls();
        sdk.login(new LoginParam("fay@example.com", encrypted("secret123!")), login.as(ILoginCallback.class));
        login.await("onComplete");
        LoginResponse risk = (LoginResponse) login.arg("onLogin");
        assertEquals("SERVICE_LOGIN_RISK_IMAGECODE", risk.getErrCode());
        String ticket = risk.getData().getTicket();

        GatewayTestApp.Calls image = calls();
        sdk.getImageCode(new GetImageCodeParam(490, 90, ticket), image.as(IGetImageCodeCallback.class));
        image.await("onComplete");
        byte[] png = (byte[]) image.arg("onImageGot");
        // The first two bytes are checked against the start of the PNG signature.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);

        GatewayTestApp.Calls verify = calls();
        // captchaCode gives the answer for this ticket; a correct answer completes the sign-in and
        // returns the email and token.
        sdk.verifyImageCode(new VerifyImageCodeParam(gateway.captchaCode(ticket), ticket), verify.as(IVerifyImageCodeCallback.class));
        verify.await("onComplete");
        assertTrue(verify.names(), verify.has("onSuccess"));
        VerifyImageCodeResponse signedIn = (VerifyImageCodeResponse) verify.arg("onVerifyResult");
        assertEquals("fay@example.com", signedIn.getData().getEmail());
        assertNotNull(signedIn.getData().getToken());
    }

    @Test
    public void userTokenLookupRenewalAndHtSignIn() throws Exception {
        LoginData data = signIn("gil@example.com");
        String token = sdk.getAccessToken();

        GatewayTestApp.Calls query = calls();
        sdk.queryUserInfoByToken(new QueryUserByTokenParam(token, "en"), query.as(IQueryUserByTokenCallback.class));
        query.await("onComplete");
        assertTrue(query.names(), query.has("onSuccess"));
        assertEquals(data.getUserId(), ((GetUserInfoResponse) query.arg("onQuery")).getData().getUserId());

        GatewayTestApp.Calls ht = calls();
        sdk.authHT(new AuthHTParam(token, "com.example.tvapp", true, "IN"), ht.as(IAuthAccessTokenCallback.class));
        ht.await("onComplete");
        assertTrue(ht.names(), ht.has("onSuccess"));
        // The access token granted for the app carries the ht- prefix the gateway issues.
        assertTrue(((AccessTokenData) ht.arg("onAuthAccessToken")).getAccessToken().startsWith("ht-"));

        GatewayTestApp.Calls renew = calls();
        sdk.authToken(new AuthTokenParam(token), renew.as(IAuthTokenCallback.class));
        renew.await("onComplete");
        assertTrue(renew.names(), renew.has("onSuccess"));
        AuthTokenResponse renewed = (AuthTokenResponse) renew.arg("onAuthToken");
        assertEquals(token, renewed.getData().getToken());
        // Renewal returns the same token and lists the package that authHT registered, so the
        // authHT call above is recorded against the token.
        assertTrue(renewed.getData().getAuthApp().contains("com.example.tvapp"));
        // The renewed token is written to preferences as well.
        assertEquals(token, PreferenceUtil.getToken());

        // the authenticator's renewal ends before its caller waits for it
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Trampoline schedulers run the io and main-thread work on the calling thread, so the
        // renewal finishes inside authenticate.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // A hand-built 401 response is fed to the authenticator in place of a real HTTP call.
        Response unauthorized = new Response.Builder().request(new Request.Builder().url(GatewayTestApp.gatewayUrl).build())
                .protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized").build();
        Request[] again = new Request[1];
        // A daemon thread with a bounded join keeps a hanging authenticate from blocking the test
        // run; the finally block restores the Rx schedulers for later tests.
        Thread caller = new Thread(() -> again[0] = new TokenAuthenticator().authenticate(null, unauthorized));
        caller.setDaemon(true);
        caller.start();
        try {
            caller.join(20000);
        } finally {
            RxJavaPlugins.reset();
            RxAndroidPlugins.reset();
        }
        // A null here means authenticate either returned null or was still running when the join
        // timed out.
        assertNotNull("authenticate never returned", again[0]);
        // The retried request carries the renewed token unchanged in its Authorization header.
        assertEquals(token, again[0].header("Authorization"));
    }

    @Test
    public void gatewayTokenIsKeptAndFetchedAgainOnceRevoked() {
        gateway.addAccount("hal@example.com");
        // Revoking the gateway tokens forces the next call to fetch a new one; recording the call
        // count first limits the check to this call's requests.
        gateway.revokeGatewayTokens();
        int before = gateway.calls().size();
        GatewayTestApp.Calls code = calls();
        sdk.resetPwdGetVerifyCode(new ResetPwdGetVerCodeParam("hal@example.com"), code.as(IResetPwdGetVerifyCodeCallback.class));
        code.await("onSuccess", "onError");
        assertTrue(code.names(), code.has("onSuccess"));

        List<String> calls = gateway.calls().subList(before, gateway.calls().size());
        // The calls made for this request must include a fetch of a new gateway token.
        assertTrue(calls.toString(), calls.contains("oauth/token"));
        String stored = AccountStore.getInstance().getGatewayAccessToken();
        // The fetched gateway token is persisted, and the gateway issues it with the gt- prefix.
        assertTrue(stored, stored.startsWith("gt-"));

        gateway.revokeGatewayTokens();
        GatewayTestApp.Calls again = calls();
        sdk.resetPwdGetVerifyCode(new ResetPwdGetVerCodeParam("hal@example.com"), again.as(IResetPwdGetVerifyCodeCallback.class));
        again.await("onSuccess", "onError");
        assertTrue(again.names(), again.has("onSuccess"));
        // After a second revocation, the stored gateway token is replaced by a new one.
        assertNotEquals(stored, AccountStore.getInstance().getGatewayAccessToken());

        // the new token is refused too: the call is made once more, then the refusal is reported
        gateway.setTokensRefused(true);
        GatewayTestApp.Calls refused = calls();
        sdk.resetPwdGetVerifyCode(new ResetPwdGetVerCodeParam("hal@example.com"), refused.as(IResetPwdGetVerifyCodeCallback.class));
        try {
            refused.await("onError");
        } finally {
            // Token refusal is switched off again even if the wait fails, so later tests are not
            // refused.
            gateway.setTokensRefused(false);
        }
        assertFalse(refused.names(), refused.has("onSuccess"));
    }

    @Test
    public void readersAnswerEmptyWithoutTheAccountProvider() {
        // no app on the TV serves the account provider: its queries answer null
        ShadowContentResolver.registerProviderInternal(AccountStore.AUTHORITY, null);
        assertEquals("", sdk.getAccessToken());
        assertEquals("", sdk.getAccountName());
        assertEquals("", sdk.getAccountField("userId"));
        assertEquals("", AccountStore.getInstance().getGatewayAccessToken());
    }
}
