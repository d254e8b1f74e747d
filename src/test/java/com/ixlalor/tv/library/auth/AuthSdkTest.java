/*
 * Drives the consent flows a client app starts through AuthorizationManager or AuthSdk on the
 * simulated TV from host.Tv. Each test starts with no account on the TV, so the account manager
 * opens LoginActivity; signIn fills and submits that page. The flow then reaches an account list
 * or a consent page, whose buttons send a token or a failure to the client callback. Each callback
 * appends "token …" or "failure …" to results, so assertions can check the order of results. The
 * broadcasts the pages sent are read from the application shadow to see which package they target.
 * tv.start runs before each test and tv.stop after it; other test classes reuse the static signIn
 * and signedIn helpers.
 */
package com.ixlalor.tv.library.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixlalor.tv.library.account.GatewayTestApp;
import com.ixlalor.tv.library.account.common.activity.CopyrightActivity;
import com.ixlalor.tv.library.account.common.activity.LoginActivity;
import com.ixlalor.tv.library.auth.gateway.model.AccessTokenData;
import com.ixlalor.tv.library.auth.type.AuthType;
import com.ixlalor.tv.sharealbum.account.R;
import com.ixlalor.tv.sharealbum.account.auth.AccountListActivityV2;
import com.ixlalor.tv.sharealbum.account.auth.AuthActivityV2;
import com.ixlalor.tv.sharealbum.account.auth.ht.HTAuthorizationActivity;
import com.ixlalor.tv.sharealbum.manager.AuthorizationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.Tv;

/** A client app asks AuthSdk for an access token; the TV user signs in and gives consent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GatewayTestApp.class, instrumentedPackages = "com.ixlalor.alita",
        qualifiers = Tv.SCREEN, shadows = Tv.Accounts.class)
public class AuthSdkTest {
    /**
     * The only package the result broadcasts may target; the account list's intent is also
     * expected to carry it.
     */
    private static final String PKG = "com.ixlalor.tv.sharealbum";
    /**
     * The broadcast action whose target packages the tests collect to check who receives the
     * token.
     */
    private static final String TOKEN_ACTION = "com.ixlalor.tv.android.ACTION_AUTH_GOT_ACCESS_TOKEN";
    private final Tv tv = new Tv();
    /**
     * Filled by the callback from callback(), in the order the results arrive, so index 0, 1 and 2
     * are the first, second and third authorize calls.
     */
    private final List<String> results = new ArrayList<>();
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        tv.start();
        // A plain activity created and set up by Robolectric, passed to authorize as the screen
        // that starts the flow.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void heyTapTokenAfterSignInAndConsentOnce() {
        // as MainActivity asks for it, with no account on the TV yet
        new AuthorizationManager().authorize(caller, callback());
        // settle lets the queued work and activity starts run, so tv.top() afterwards is the page
        // the flow opened.
        tv.settle();
        signIn(tv, "ht.user@example.com");
        tv.show("HT consent page");
        assertEquals(HTAuthorizationActivity.class, tv.top().getClass());
        // Leaving the consent page with BACK is expected to report the failure code "1001" to the
        // callback, and nothing else.
        tv.key("BACK");
        assertEquals(Collections.singletonList("failure 1001"), results);

        // The user is signed in now, so a second request goes straight to the consent page without
        // the login page.
        new AuthorizationManager().authorize(caller, callback());
        tv.settle();
        assertEquals(HTAuthorizationActivity.class, tv.top().getClass());
        tv.top().findViewById(R.id.authorization).performClick();
        tv.settle();
        assertTrue(results.get(1), results.get(1).startsWith("token ht-"));

        // the package is allowed now: the token comes without the consent page
        new AuthorizationManager().authorize(caller, callback());
        tv.settle();
        // The third request must return the same token as the second without asking the gateway's
        // "account.tv.token.authlogin" again, and leave no page open.
        assertEquals(results.get(1), results.get(2));
        assertEquals(1, Collections.frequency(GatewayTestApp.gateway.calls(), "account.tv.token.authlogin"));
        assertEquals(null, tv.top());

        // a consent page opened without the asking app's package hands its result to no app
        tv.launch(new Intent(RuntimeEnvironment.getApplication(), HTAuthorizationActivity.class))
                .findViewById(R.id.authorization).performClick();
        tv.settle();
        assertEquals(Collections.singleton(PKG), resultPackages(TOKEN_ACTION));
    }

    @Test
    public void thirdPartyTokenFromAccountListAndConsentPage() {
        // From here on the third-party type is used: the client secret goes to init and the last
        // argument is null.
        AuthSdk.init(caller, AuthType.T_THIRD_PARTY, "tv", "YOUR_CLIENT_SECRET", null);
        // with no screen to open the sign-in page from, the client is told it failed
        AuthSdk.getInstance().authorize(null, callback());
        tv.settle();
        assertEquals(Collections.singletonList("failure 1002"), results);
        // Cleared so that the token from the later consent click is at index 0.
        results.clear();
        AuthSdk.getInstance().authorize(caller, callback());
        tv.settle();
        signIn(tv, "tp.user@example.com");
        Activity list = tv.top();
        assertEquals(AccountListActivityV2.class, list.getClass());
        assertEquals(PKG, list.getIntent().getPackage());
        assertEquals("tp.user@example.com", ((TextView) list.findViewById(R.id.account)).getText().toString());
        // The sign-in entry on the account list must start LoginActivity; the next line clears the
        // started activities so later clicked() calls see only their own start.
        assertEquals(LoginActivity.class.getName(), clicked(list, R.id.signin).getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        list.findViewById(R.id.account).performClick();
        tv.settle();
        Activity consent = tv.top();
        assertEquals(AuthActivityV2.class, consent.getClass());
        assertEquals("tp.user@example.com", ((TextView) consent.findViewById(R.id.account_name)).getText().toString());
        Intent privacy = clicked(consent, R.id.tips2_1);
        assertTrue(privacy.getBooleanExtra("show_privacy", false));
        tv.settle();
        assertEquals(CopyrightActivity.class, tv.top().getClass());
        tv.key("BACK");
        Intent terms = clicked(consent, R.id.tips2_2);
        assertEquals(CopyrightActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(!terms.hasExtra("show_privacy"));
        tv.settle();
        tv.key("BACK");
        tv.show("consent page");

        // Consent must give exactly one result, a token with the "at-" prefix, close every page
        // and send the token broadcast only to PKG.
        consent.findViewById(R.id.authbtn).performClick();
        tv.settle();
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("token at-"));
        assertEquals(null, tv.top());
        assertEquals(Collections.singleton(PKG), resultPackages(TOKEN_ACTION));

        // the first version's pages hand the code to the asking app alone too
        tv.launch(new Intent("com.ixlalor.tv.android.ACTION_AUTH_ACCOUNT_LIST").putExtra("auth_req", true)
                .putExtra("appId", "tv").putExtra("clientSecret", "YOUR_CLIENT_SECRET").putExtra("packageName", PKG))
                .findViewById(R.id.account).performClick();
        tv.settle();
        tv.top().findViewById(R.id.authbtn).performClick();
        tv.settle();
        assertEquals(Collections.singleton(PKG), resultPackages("com.ixlalor.tv.android.ACTION_AUTH_CODE"));
    }

    /** Signs in on the login page the account manager opened. */
    public static void signIn(Tv tv, String email) {
        GatewayTestApp.gateway.addAccount(email);
        Activity login = tv.top();
        assertEquals(LoginActivity.class, login.getClass());
        ((TextView) login.findViewById(com.ixlalor.tv.library.account.R.id.username)).setText(email);
        ((TextView) login.findViewById(com.ixlalor.tv.library.account.R.id.password_msg)).setText("abcd1234");
        login.findViewById(com.ixlalor.tv.library.account.R.id.signin).performClick();
        tv.settle();
    }

    /** Adds an account as a client app does (the account manager opens the login page) and signs in. */
    public static Account signedIn(Tv tv, Activity caller, String email) {
        // from_auth_sdk is set in the options as it is when a client app adds an account through
        // the SDK.
        Bundle options = new Bundle();
        options.putBoolean("from_auth_sdk", true);
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        am.addAccount(Tv.ACCOUNT_TYPE, "Full access", null, options, caller, null, null);
        tv.settle();
        signIn(tv, email);
        // Returns the first account of the TV type, so this is the signed-in one only when no
        // other account of that type exists.
        return am.getAccountsByType(Tv.ACCOUNT_TYPE)[0];
    }

    /** The packages the account pages sent their results to (null: any app that listens). */
    private static Set<String> resultPackages(String action) {
        // A set, so repeated broadcasts to one package collapse; a broadcast that names no package
        // adds null.
        Set<String> packages = new HashSet<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                packages.add(i.getPackage());
            }
        }
        return packages;
    }

    private static Intent clicked(Activity a, int id) {
        a.findViewById(id).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so a caller that clicks again
        // may need to clear the started activities first.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /**
     * A fresh callback for each request; all of them write to the same results list.
     */
    private AuthorizationManager.AuthAccessTokenCallback callback() {
        return new AuthorizationManager.AuthAccessTokenCallback() {
            @Override
            public void onAuthAccessToken(AccessTokenData data) {
                results.add("token " + data.getAccessToken());
            }

            @Override
            public void onFailure(String error, String description) {
                results.add("failure " + error);
            }
        };
    }
}
