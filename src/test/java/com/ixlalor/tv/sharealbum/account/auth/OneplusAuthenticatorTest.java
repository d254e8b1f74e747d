/*
 * Checks two parts of the app's account support on the simulated TV. One test covers auth tokens
 * that the account manager gets from the app's authenticator. The other covers the account content
 * provider and the cursor it returns. The token test counts gateway "account.tv.authtoken" calls
 * around each request: a token is fetched when none is stored, reused while it is stored, and
 * fetched again after invalidation. The provider test inserts two rows, then updates, deletes and
 * queries them by the row URIs that insert returned.
 */
package com.ixlalor.tv.sharealbum.account.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ixlalor.tv.library.account.GatewayTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;

import com.ixlalor.tv.library.auth.AuthSdkTest;

import host.Tv;

/** Apps ask the account manager for the TV account's token; the app's authenticator answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GatewayTestApp.class, instrumentedPackages = "com.ixlalor.alita",
        qualifiers = Tv.SCREEN, shadows = Tv.Accounts.class)
public class OneplusAuthenticatorTest {
    private final Tv tv = new Tv();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        tv.start();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void storedTokenOrRefreshedThroughTheGateway() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Account account = AuthSdkTest.signedIn(tv, caller, "token.user@example.com");
        AccountManager am = AccountManager.get(app);
        // The baseline count taken after sign-in, so any calls made while signing in do not count.
        int refreshes = refreshes();

        // sign-in leaves no auth token: the first request gets one through the gateway, the next is the stored one
        String token = authToken(am, account);
        // Sign-in stores no token, so the first request gets one from the gateway; it must have
        // the "ut-" prefix.
        assertTrue(token, token.startsWith("ut-"));
        assertEquals(token, authToken(am, account));
        assertEquals(refreshes + 1, refreshes());

        // the caller found it expired: the next request refreshes it
        am.invalidateAuthToken(Tv.ACCOUNT_TYPE, token);
        // After invalidation the next request goes to the gateway again, raising the count to two,
        // and is expected to give back the same token value.
        assertEquals(token, authToken(am, account));
        assertEquals(refreshes + 2, refreshes());
    }

    @Test
    public void providerRowByItsUriAndTheCursorItHandsOut() throws Exception {
        ContentResolver cr = app.getContentResolver();
        Uri rows = Uri.parse("content://com.oneplustv.account.provider/account");
        ContentValues v = new ContentValues();
        v.put("userName", "ann@example.com");
        v.put("encodeUserName", "a**@example.com");
        // insert returns the URI of the new row; update, delete and query below address single
        // rows through such URIs.
        Uri ann = cr.insert(rows, v);
        v.put("userName", "bob@example.com");
        Uri bob = cr.insert(rows, v);

        v.put("userName", "anna@example.com");
        // Exactly one row is changed and exactly one row removed, so each row URI matches only its
        // own row.
        assertEquals(1, cr.update(ann, v, null, null));
        assertEquals(1, cr.delete(bob, null, null));
        Cursor c = cr.query(ann, new String[]{"encodeUserName"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("a**@example.com", c.getString(0));
        c.close();
        // The returned cursor is a wrapper with a public field named "cursor"; closing the wrapper
        // must also close the cursor it wraps.
        Field inner = c.getClass().getField("cursor");
        inner.setAccessible(true);
        assertTrue(((Cursor) inner.get(c)).isClosed());
    }

    private String authToken(AccountManager am, Account account) throws Exception {
        // No callback and no activity are passed, so the test settles the simulated TV before
        // getResult reads the finished bundle.
        AccountManagerFuture<Bundle> future = am.getAuthToken(account, "Full access", null, false, null, null);
        tv.settle();
        return future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
    }

    private static int refreshes() {
        // Counts the gateway's "account.tv.authtoken" calls recorded so far; tests compare
        // differences from a baseline.
        return Collections.frequency(GatewayTestApp.gateway.calls(), "account.tv.authtoken");
    }
}
