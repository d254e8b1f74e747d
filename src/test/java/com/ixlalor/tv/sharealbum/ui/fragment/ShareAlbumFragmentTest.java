/*
 * Robolectric tests of the home page's month pages against AlbumServer, along with two static
 * helpers that the other test classes also use. signedIn() gives a running Tv with privacy
 * accepted, a saved token and a device account. grid() finds the photo list of the month page on
 * screen. The tests check the header and cloud space, photo paging and the edge toasts; the
 * offline, failing, switched-off and empty panels; and that a route call answered with an error
 * code reaches onFailed.
 */
package com.ixlalor.tv.sharealbum.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.adapter.AlbumPagerAdapter;
import com.ixlalor.tv.sharealbum.bean.RouteInfo;
import com.ixlalor.tv.sharealbum.inter.NetworkCallBack;
import com.ixlalor.tv.sharealbum.manager.HttpDataController;
import com.ixlalor.tv.sharealbum.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
public class ShareAlbumFragmentTest {
    private Tv tv;

    /** The TV with the stand-in servers, privacy accepted and the user signed in. */
    public static Tv signedIn() throws Exception {
        // The knobs are reset before the Tv starts, so the app never sees values left by a test
        // that ran earlier.
        AlbumServer.reset();
        Tv tv = new Tv().start();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.setBoolenPreference(app, "privacy_statement", true);
        SharedPreferencesUtil.setStringPreference(app, "heytap_token", "user-token");
        // The account is added through Robolectric's AccountManager shadow with the Tv's account
        // type.
        shadowOf(AccountManager.get(app)).addAccount(new Account("tv-user", Tv.ACCOUNT_TYPE));
        return tv;
    }

    /** The photo grid of the month page on screen. */
    public static RecyclerView grid(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The current page's fragment must already have its view, so call this only after the page
        // has been shown.
        return ((AlbumPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())
                .getView().findViewById(R.id.rv_share_album);
    }

    @Before
    public void setUp() throws Exception {
        tv = signedIn();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void homeShowsMonthsSpaceAndPagedPhotos() {
        Activity home = tv.launch();
        String screen = tv.show("home");
        // Used space is the byte total of all 50 photos rounded up to whole MB, (bytes + 2^20 - 1)
        // >> 20, so the test needs that total to be at most 1 MB; 5120 MB is shown as 5.0GB.
        assertTrue(screen, screen.contains("[TV Shared Album, Cloud space, 1MB /5.0GB, 2026-11, 2026-10, 2026-09]"));
        ProgressBar space = home.findViewById(R.id.pb_netdisk_storage);
        // The bar's maximum is the total space in MB, and its progress is the used space, 1.
        assertEquals(5120, space.getMax());
        assertEquals(1, space.getProgress());
        RecyclerView grid = grid(home);
        // November has 40 photos, and the first page holds the default cap of 24.
        assertEquals(24, grid.getAdapter().getItemCount());
        View first = grid.getLayoutManager().findViewByPosition(0);
        assertTrue(first.hasFocus());
        assertTrue(((ImageView) first.findViewById(R.id.recommend_img)).getDrawable() instanceof BitmapDrawable);

        // LEFT on the first photo gives the first-picture toast.
        tv.key("DPAD_LEFT");
        assertTrue(tv.show("left at the first photo").contains("toast: " + home.getString(R.string.first_picture_tip)));
        // Moving right through the 2-row grid brings in the rest of the month: 24 + 16 = 40.
        for (int i = 0; i < 8; i++) {
            tv.key("DPAD_RIGHT");
        }
        assertEquals(40, grid.getAdapter().getItemCount());

        // UP reaches the month tabs and RIGHT takes October, page 1, which has 7 photos.
        tv.key("DPAD_UP");
        tv.key("DPAD_RIGHT");
        tv.show("second month");
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(7, grid(home).getAdapter().getItemCount());
        tv.key("DPAD_DOWN");
        screen = "";
        // The loop stops at the first toast, so extra presses can't move past it, and it gives up
        // after 5 presses.
        for (int i = 0; i < 5 && !screen.contains("toast:"); i++) {
            tv.key("DPAD_RIGHT");
            screen = tv.show("right");
        }
        assertTrue(screen, screen.contains("toast: " + home.getString(R.string.last_picture_tip)));
    }

    @Test
    public void offlineFailureSwitchOffAndEmptyEachShowTheirPanel() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The network info is kept so it can be restored; setting it to null makes the app see no
        // connection at launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity home = tv.launch();
        String screen = tv.show("offline");
        assertTrue(screen, screen.contains("toast: " + home.getString(R.string.no_internet)));
        assertTrue(screen, screen.contains(home.getString(R.string.No_Network_content)));

        shadowOf(cm).setActiveNetworkInfo(network);
        // With failing set, every album call answers HTTP 500, and CENTER retries the load.
        AlbumServer.failing = true;
        tv.key("DPAD_CENTER");
        screen = tv.show("failing");
        assertTrue(screen, screen.contains(home.getString(R.string.cloud_album_refresh_data)));

        AlbumServer.failing = false;
        // Each knob change is followed by a CENTER retry, so each panel comes from a fresh load.
        AlbumServer.switchStatus = 0;
        tv.key("DPAD_CENTER");
        tv.show("sharing off");
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_switch_guide).getVisibility());

        AlbumServer.switchStatus = 1;
        AlbumServer.empty = true;
        tv.key("DPAD_CENTER");
        tv.show("nothing shared");
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_share_guide).getVisibility());

        AlbumServer.empty = false;
        tv.key("DPAD_CENTER");
        screen = tv.show("shared");
        assertTrue(screen, screen.contains("2026-11, 2026-10, 2026-09"));
    }

    @Test
    public void aRouteAnsweredWithAnErrorCodeIsAFailure() {
        // An empty token makes AlbumServer answer code 401 with errMsg "not signed in" inside an
        // HTTP 200 JSON body.
        SharedPreferencesUtil.setStringPreference(RuntimeEnvironment.getApplication(), "heytap_token", "");
        List<String> answers = new ArrayList<>();
        HttpDataController.getInstance().obtainRouter(new NetworkCallBack<RouteInfo>() {
            @Override
            public void onSuccess(RouteInfo routeInfo) {
                answers.add("route " + routeInfo);
            }

            @Override
            public void onFailed(int code, String msg) {
                answers.add(code + " " + msg);
            }
        });
        // This lets the callback run before the answers are read; the result must be a single
        // onFailed call carrying the code and the message.
        tv.settle();
        assertEquals("[401 not signed in]", answers.toString());
    }
}
