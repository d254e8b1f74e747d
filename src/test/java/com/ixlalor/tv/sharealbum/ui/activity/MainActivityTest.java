/*
 * A single first-start test without saved sign-in state. The AlbumServer knobs are reset and a
 * fresh Tv is started, with no privacy flag, token or account. The app first asks for permissions,
 * showing an error panel while they are denied. It then shows the privacy statement, whose two
 * links and accept button are tried. Finally it signs in to an account added to the gateway, goes
 * through the consent step, and shows the album months.
 */
package com.ixlalor.tv.sharealbum.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ixlalor.tv.sharealbum.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import host.AlbumServer;
import host.Tv;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Tv.SCREEN, shadows = {Tv.Accounts.class, Tv.Places.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
public class MainActivityTest {
    private Tv tv;

    @Before
    public void setUp() throws Exception {
        // AlbumServer's knobs are static, so they are reset before start to keep values from
        // earlier tests out.
        AlbumServer.reset();
        tv = new Tv().start();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void firstStartAsksPermissionsThenConsentThenSignsInToTheAlbum() {
        // This is set before launch so the app's first permission request is refused.
        tv.denyPermissions = true;
        Activity main = tv.launch();
        String screen = tv.show("permissions denied");
        assertTrue(screen, screen.contains(main.getString(R.string.setting_Permissions_message)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_error).getVisibility());
        // BACK leaves the error, and the permissions are granted before CENTER retries.
        tv.key("BACK");
        tv.denyPermissions = false;
        tv.key("DPAD_CENTER");
        Activity privacy = tv.top();
        assertTrue(privacy instanceof PrivacyStatementActivity);

        // UP moves to the links; CENTER opens the user agreement, and further down the test RIGHT
        // and CENTER open the privacy policy.
        tv.key("DPAD_UP");
        tv.key("DPAD_CENTER");
        assertTrue(tv.show("link").contains("screen: [" + main.getString(R.string.user_agreement_title)));
        tv.key("BACK");
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_CENTER");
        assertTrue(tv.show("link").contains("screen: [" + main.getString(R.string.privacy_policy_title)));
        tv.key("BACK");
        // DOWN reaches the accept button, and taking it finishes the privacy screen.
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER");
        assertTrue(privacy.isFinishing());

        tv.launch();
        tv.key("DPAD_CENTER");
        // The gateway must know the account before its name and password are typed in.
        tv.gateway.addAccount("album.user@example.com");
        tv.text("album.user@example.com");
        tv.key("DPAD_DOWN");
        tv.text("abcd1234");
        tv.key("DPAD_DOWN");
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER");
        tv.show("consent of the album's sign-in");
        // CENTER accepts the consent, after which the album months load.
        tv.key("DPAD_CENTER");
        screen = tv.show("album");
        assertTrue(tv.top() instanceof MainActivity);
        assertTrue(screen, screen.contains("2026-11, 2026-10, 2026-09"));
    }
}
