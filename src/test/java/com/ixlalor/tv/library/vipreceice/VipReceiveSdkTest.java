/*
 * Checks the VIP check and activation that UserInfoActivity triggers on the simulated TV, with
 * VipServer answering entitlement requests. The private signIn logs in through AccountSdk, adds
 * the system account and persists the login data. It then returns the stored "uuid" field, which
 * tests pass to VipServer.setVip as the device key. The tests read the outcome from the top
 * activity, the text from tv.show, broadcasts whose sub_action is "vip_redeem_failure", the
 * ErosDataApi cache and the rows of ErosProviderStore.
 */
package com.ixlalor.tv.library.vipreceice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.GatewayTestApp;
import com.ixlalor.tv.library.account.R;
import com.ixlalor.tv.library.account.callback.ILoginCallback;
import com.ixlalor.tv.library.account.common.activity.LoginActivity;
import com.ixlalor.tv.library.account.common.activity.UserInfoActivity;
import com.ixlalor.tv.library.account.partner.eros.ErosDataApi;
import com.ixlalor.tv.library.account.partner.eros.storage.ErosProviderStore;
import com.ixlalor.tv.library.account.persist.DataPersistenceManager;
import com.ixlalor.tv.library.account.retrofit.gateway.response.LoginResponse;
import com.ixlalor.tv.library.account.retrofit.params.LoginParam;
import com.ixlalor.tv.library.account.retrofit.util.crypto.RsaUtil;
import com.ixlalor.tv.library.vipreceice.util.Utils;
import com.ixlalor.tv.sharealbum.account.eros.ErosVipActivateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.Tv;
import host.VipServer;

/** The VIP check and activation, from the user info page, against the VIP entitlement stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GatewayTestApp.class, instrumentedPackages = "com.ixlalor.alita",
        qualifiers = Tv.SCREEN, shadows = {Tv.Accounts.class, Tv.Places.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipReceiveSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Tv tv;

    @Before
    public void setUp() throws Exception {
        tv = new Tv().start();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    /** Signs in as LoginActivity does: gateway sign-in, then the system account and the provider row. */
    private String signIn(String email) {
        // The gateway account has to exist before login succeeds.
        GatewayTestApp.gateway.addAccount(email);
        GatewayTestApp.Calls c = new GatewayTestApp.Calls();
        AccountSdk.getInstance(app).login(new LoginParam(email, RsaUtil.encryptString("secret123!", RsaUtil.PUBLIC_KEY)),
                c.as(ILoginCallback.class));
        c.await("onComplete");
        // The system account uses the TV account type and the password "x"; it is added before the
        // data is persisted.
        AccountManager.get(app).addAccountExplicitly(new Account(email, Tv.ACCOUNT_TYPE), "x", null);
        DataPersistenceManager.getInstance().persist(((LoginResponse) c.arg("onLogin")).getData());
        // the system account is there at once; wait for the stored fields too
        GatewayTestApp.waitFor(() -> !AccountSdk.getInstance(app).getAccountField("uuid").isEmpty());
        return AccountSdk.getInstance(app).getAccountField("uuid");
    }

    // Scans every broadcast the application sent during the test, so an earlier failure with the
    // same code also counts.
    private boolean redeemFailed(String errCode) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("vip_redeem_failure".equals(i.getStringExtra("sub_action")) && errCode.equals(i.getStringExtra("error_code"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void userInfoWithoutVipAsksActivationWhichIsRefusedAndReturns() {
        // VipServer has no VIP for this device, so opening user info must return to it with
        // refusal code "1000001", the VIP row hidden and no cached DSN.
        signIn("ann@example.com");
        Activity info = tv.launch(new Intent(app, UserInfoActivity.class));
        tv.show("user info after the VIP screen");
        assertTrue(info == tv.top());
        assertTrue(redeemFailed("1000001"));
        assertEquals(View.GONE, info.findViewById(R.id.eros_vip).getVisibility());
        assertEquals("", ErosDataApi.getInstance(app).getDSN());
    }

    @Test
    public void checkPlayVipInfoSignedOutAddsAnAccountFirst() {
        // Opened by action with no extras while no one is signed in; the sign-in page must come up
        // instead of the VIP screen.
        tv.launch("com.ixlalor.tv.android.EROS_VIP_INFO", java.util.Collections.emptyMap());
        tv.show("VIP screen signed out");
        assertTrue(String.valueOf(tv.top()), tv.top() instanceof LoginActivity);
    }

    @Test
    public void vipGrantedByTheServerIsCachedShownInTheDialogAndOnUserInfo() {
        // Expiry in epoch milliseconds; it has to lie in the future for the grant to count.
        long expires = 1830211200000L;
        String device = signIn("bob@example.com");
        VipServer.setVip(device, expires);
        // With VIP granted, opening user info puts the activation dialog on top instead of the
        // user info page.
        assertTrue(tv.launch(new Intent(app, UserInfoActivity.class)) instanceof ErosVipActivateActivity);
        String screen = tv.show("VIP activated");
        // The dialog text must contain the expiry formatted by Utils.getFormateDate.
        assertTrue(screen, screen.contains("valid till " + Utils.getFormateDate(expires)));
        // The provider row stores a non-empty dsn and the expiry as its millisecond value in
        // string form.
        try (Cursor c = app.getContentResolver().query(ErosProviderStore.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertNotEquals("", c.getString(c.getColumnIndex("dsn")));
            assertEquals(String.valueOf(expires), c.getString(c.getColumnIndex("expires")));
        }

        // DPAD_CENTER closes the dialog and the user info page comes back with the VIP row
        // visible.
        tv.key("DPAD_CENTER");
        tv.show("user info with VIP");
        Activity info = tv.top();
        assertTrue(info instanceof UserInfoActivity);
        assertEquals(View.VISIBLE, info.findViewById(R.id.eros_vip).getVisibility());
        // The shown validity text must equal the cache's own formatted expiry.
        assertEquals(ErosDataApi.getInstance(app).getFormatedExpires(),
                ((TextView) info.findViewById(R.id.vip_valid_time)).getText().toString());

        // the cache is lost: the page asks again and the claimed VIP comes back without the dialog
        ErosDataApi.getInstance(app).clear();
        // settle lets the page ask the server again after the cache is cleared.
        tv.settle();
        assertTrue(tv.show("cache lost").contains("VIP until"));
        assertTrue(tv.top() == info && !"".equals(ErosDataApi.getInstance(app).getDSN()));
        // lapsed: the server answers it expired and nothing is cached
        VipServer.setVip(device, System.currentTimeMillis() - 1000);
        ErosDataApi.getInstance(app).clear();
        tv.settle();
        // The page stays on top and refusal code "1000006" is broadcast.
        assertTrue(tv.top() == info && redeemFailed("1000006"));
        assertEquals("", ErosDataApi.getInstance(app).getDSN());
    }
}
