package com.ixlalor.tv.library.account.common.activity;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.GatewayTestApp;
import com.ixlalor.tv.library.account.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import host.GatewayServer;
import host.Tv;

/** Drives the account screens as the TV user and the activity manager would, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GatewayTestApp.class, instrumentedPackages = "com.ixlalor.alita",
        qualifiers = "w1920dp-h1080dp-land-television-mdpi", shadows = Tv.Accounts.class)
public abstract class ScreenTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final GatewayServer gateway = GatewayTestApp.gateway;
    private final List<ActivityController<?>> open = new ArrayList<>();

    @After
    public void closeScreens() {
        // stopping the login page ends its QR polling thread
        for (ActivityController<?> c : open) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        open.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** Waits until the screen starts the given activity, and opens it with that intent. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        return open(type, started(from, type).intent);
    }

    ShadowActivity.IntentForResult started(Activity from, Class<?> type) {
        ShadowActivity s = shadowOf(from);
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        GatewayTestApp.waitFor(() -> {
            // screens of other apps (e.g. the VIP info action) are passed over
            for (ShadowActivity.IntentForResult r; found[0] == null && (r = s.getNextStartedActivityForResult()) != null; ) {
                found[0] = r.intent.getComponent() != null
                        && type.getName().equals(r.intent.getComponent().getClassName()) ? r : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Hands the finished screen's result back to the screen that started it for result. */
    static void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity finished) {
        ShadowActivity s = shadowOf(finished);
        shadowOf(caller).receiveResult(request.intent, s.getResultCode(), s.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.requestFocus();
        field.setText(text);
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.requestFocus();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    Account[] accounts() {
        return AccountManager.get(app).getAccountsByType("com.oneplustv.account");
    }

    /** Signs in on the login page with e-mail and password; returns the user info intent it opens. */
    LoginActivity signIn(String email) {
        gateway.addAccount(email);
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.username, email);
        type(login, R.id.password_msg, "abcd1234");
        click(login, R.id.signin);
        GatewayTestApp.waitFor(() -> AccountSdk.getInstance(app).isLogin() && login.isFinishing());
        return login;
    }
}
