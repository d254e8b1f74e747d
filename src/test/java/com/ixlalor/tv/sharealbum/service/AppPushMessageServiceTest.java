/*
 * Robolectric tests that feed push payloads through the Tv harness into an app that
 * ShareAlbumFragmentTest.signedIn() has already signed in, then read the screen and the views. A
 * sync push shows an update tip, and LEFT at the first photo of the grid clears it by refreshing.
 * A switchStatus push closes the viewer or the slideshow when sharing goes off and reloads the
 * album when it comes back on. A push that arrives with no activity of the app on top shows a
 * popup that goes away on its own. A push sent to the service named in the last test shows up as a
 * toast.
 */
package com.ixlalor.tv.sharealbum.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.ui.activity.ImageSlideActivity;
import com.ixlalor.tv.sharealbum.ui.activity.ImageViewActivity;
import com.ixlalor.tv.sharealbum.ui.activity.MainActivity;
import com.ixlalor.tv.sharealbum.ui.fragment.ShareAlbumFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.AlbumServer;
import host.Tv;

/** Push messages delivered while the app runs, as the push channel hands them to the app's services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Tv.SCREEN, shadows = {Tv.Accounts.class, Tv.Places.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppPushMessageServiceTest {
    // The switchTo payload nests a second JSON document as a string inside content, so its quotes
    // are escaped twice in Java; switchTo(0) gives
    // {"op":"switchStatus","content":"{\"Status\":0}"}.
    private static final String SYNC = "{\"op\":\"sync\"}";
    private Tv tv;

    private static String switchTo(int status) {
        return "{\"op\":\"switchStatus\",\"content\":\"{\\\"Status\\\":" + status + "}\"}";
    }

    @Before
    public void setUp() throws Exception {
        // signedIn() also resets AlbumServer's static knobs, so each test starts with sharing on
        // and a non-empty gallery.
        tv = ShareAlbumFragmentTest.signedIn();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void syncShowsTheUpdateTipAndLeftAtTheGridStartRefreshes() {
        Activity home = tv.launch();
        RecyclerView grid = ShareAlbumFragmentTest.grid(home);
        // The sync push arrives while home is in front, so the test expects the in-page tip
        // (lay_update) and not the popup text.
        tv.push(SYNC);
        String screen = tv.show("sync push");
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_update).getVisibility());
        assertFalse(screen, screen.contains(home.getString(R.string.cloud_album_dialog_message)));

        // LEFT on the photo that has focus at launch, the first one, is what starts the refresh.
        tv.key("DPAD_LEFT");
        tv.show("refresh");
        assertEquals(View.GONE, home.findViewById(R.id.lay_update).getVisibility());
        // the refresh header closes once the refresh is done, so a later sync refreshes again
        assertEquals(View.GONE, ((View) grid.getParent()).findViewById(R.id.header_refresh_view).getVisibility());
        tv.push(SYNC);
        tv.key("DPAD_LEFT");
        assertEquals(View.GONE, home.findViewById(R.id.lay_update).getVisibility());
    }

    @Test
    public void switchOffClosesViewerAndSlideshowAndSwitchOnReloads() {
        Activity home = tv.launch();
        tv.key("DPAD_CENTER");
        assertTrue(tv.top() instanceof ImageViewActivity);
        // The server is switched off before the push, so any switch-status query the app makes
        // after the push gets the same answer the push carried.
        AlbumServer.switchStatus = 0;
        tv.push(switchTo(0));
        tv.show("switched off in the viewer");
        assertTrue(tv.top() instanceof MainActivity);
        // The viewer has closed back to home, and home shows the guide for turning sharing on.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_switch_guide).getVisibility());

        AlbumServer.switchStatus = 1;
        tv.push(switchTo(1));
        String screen = tv.show("switched on");
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_success).getVisibility());
        // These are the three month categories AlbumServer builds, newest first.
        assertTrue(screen, screen.contains("2026-11, 2026-10, 2026-09"));

        // CENTER opens the first photo, DOWN opens the viewer's options, and CENTER takes the
        // first option, which starts the slideshow.
        tv.key("DPAD_CENTER");
        tv.key("DPAD_DOWN");
        tv.key("DPAD_CENTER");
        assertTrue(tv.top() instanceof ImageSlideActivity);
        tv.push(switchTo(0));
        tv.show("switched off in the slideshow");
        assertTrue(tv.top() instanceof MainActivity);
    }

    @Test
    public void pushWithAnotherAppOnTopShowsThePopupAWhileAndOkOpensTheAlbum() {
        // Nothing has been launched, so no activity of the app is on top, as when another app is
        // in front.
        assertNull(tv.top());
        tv.push(SYNC);
        String popup = tv.show("push while another app is on top");
        String message = RuntimeEnvironment.getApplication().getString(R.string.cloud_album_dialog_message);
        assertTrue(popup, popup.contains(message));
        // After 5.5 s the popup must be gone, so it may stay up no longer than that.
        tv.pause(5500);
        assertFalse(tv.show("5 s later").contains(message));

        // A second push brings the popup back so that OK can be pressed on it.
        tv.push(SYNC);
        tv.key("DPAD_CENTER");
        String screen = tv.show("OK on the popup");
        assertTrue(tv.top() instanceof MainActivity);
        // The album is opened with the int extra "type" set to 3; getIntExtra gives 0 if the extra
        // is missing, so that case fails.
        assertEquals(3, tv.top().getIntent().getIntExtra("type", 0));
        assertFalse(screen, screen.contains(message));
    }

    @Test
    public void oldChannelShowsTheMessageAsAToast() {
        // The two-argument push names the receiving service class, and its text is expected as a
        // toast with the "Receive AppMessage:" prefix.
        tv.push(PushMessageService.class.getName(), "hello");
        assertTrue(tv.show("old channel push").contains("toast: Receive AppMessage:hello"));
    }
}
