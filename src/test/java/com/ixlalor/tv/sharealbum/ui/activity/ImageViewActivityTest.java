/*
 * Robolectric tests of the photo viewer. setUp caps AlbumServer's pages at 3 photos, launches home
 * and opens the first photo, so moving right past the third photo makes the viewer fetch another
 * page. The tests cover paging, zoom, the options (rotate, download, saver, info), downloads that
 * fail, the slideshow and logout. option() opens the options dialog and picks one by its position.
 * shown() reads the bitmap of the selected item, so a test can compare the image before and after
 * a rotation.
 */
package com.ixlalor.tv.sharealbum.ui.activity;

import static com.ixlalor.tv.sharealbum.ui.fragment.ShareAlbumFragmentTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.manager.FileRequestParamManager;
import com.ixlalor.tv.sharealbum.utils.ShareAlbumData;
import com.ixlalor.tv.sharealbum.utils.SharedPreferencesUtil;
import com.ixlalor.tv.sharealbum.widget.PhotoZoomDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import host.AlbumServer;
import host.Tv;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Tv.SCREEN, shadows = {Tv.Accounts.class, Tv.Places.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
public class ImageViewActivityTest {
    private Tv tv;

    @Before
    public void setUp() throws Exception {
        tv = signedIn();
        // The cap must be set before launch so the first page the viewer loads already holds only
        // 3 photos.
        AlbumServer.maxPageSize = 3;
        tv.launch();
        tv.key("DPAD_CENTER");
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    private HorizontalGridView pager() {
        return tv.top().findViewById(R.id.view_pager);
    }

    /** DOWN opens the options; the option at index (play, left, right, saver, download, info) is taken. */
    private Dialog option(int index) {
        // The index is the number of RIGHT presses from the first option; option(4) presses RIGHT
        // four times and takes download.
        tv.key("DPAD_DOWN");
        // The dialog is read right after DOWN, so the caller gets the options dialog and can check
        // whether taking an option closed it.
        Dialog options = ShadowDialog.getLatestDialog();
        for (int i = 0; i < index; i++) {
            tv.key("DPAD_RIGHT");
        }
        tv.key("DPAD_CENTER");
        return options;
    }

    private Bitmap shown() {
        // This reads the item at the pager's selected position; the cast fails the test if its
        // image is not a BitmapDrawable.
        View item = pager().getLayoutManager().findViewByPosition(pager().getSelectedPosition());
        return ((BitmapDrawable) ((ImageView) item.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    @Test
    public void viewerBrowsesZoomsAndRunsTheOptions() {
        assertTrue(tv.top() instanceof ImageViewActivity);
        // Positions go 0, RIGHT 1, RIGHT 2, LEFT 1; the RIGHT after the assert moves to 2, the
        // last photo of the first page.
        assertEquals(0, pager().getSelectedPosition());
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_RIGHT");
        tv.key("DPAD_LEFT");
        assertEquals(1, pager().getSelectedPosition());
        tv.key("DPAD_RIGHT");
        // RIGHT twice at the last photo before the next page has come: the page is added once
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        tv.top().onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right);
        tv.top().onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right);
        tv.settle();
        // The first page held 3 and the next page adds 3, giving 6; a second load from the doubled
        // key press would give 9.
        assertEquals(6, ShareAlbumData.getInstance().getList().size());
        assertEquals(6, pager().getAdapter().getItemCount());
        tv.key("DPAD_RIGHT");
        // Position 3 is the first photo of the second page.
        assertEquals(3, pager().getSelectedPosition());

        // CENTER on a photo opens the zoom dialog, and BACK closes it again.
        tv.key("DPAD_CENTER");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoZoomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tv.key("BACK");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Option 2 rotates right; a quarter turn swaps the sides, so an 800 x 600 bitmap becomes
        // 600 x 800.
        Bitmap before = shown();
        option(2);
        assertEquals(before.getWidth(), shown().getHeight());
        assertEquals(before.getHeight(), shown().getWidth());
        tv.key("BACK");

        // This downloads the photo at list index 3, the selected one, into the "TV Shared Album"
        // folder on external storage.
        Dialog options = option(4);
        String name = ShareAlbumData.getInstance().getList().get(3).getFileName();
        File file = new File(Environment.getExternalStorageDirectory(), "TV Shared Album/" + name);
        assertTrue(tv.show("downloaded").contains("toast: Download successfully"));
        assertTrue(file.length() > 0);
        assertFalse(options.isShowing());
        // A second download of the same photo is expected to give the already-downloaded toast
        // rather than a second success.
        option(4);
        assertTrue(tv.show("again").contains("toast: " + tv.top().getString(R.string.toast_image_downloaded)));
        tv.key("BACK");

        // Option 3 is the saver, and taking it must close the options dialog.
        options = option(3);
        assertFalse(options.isShowing());

        // This moves to index 4, photo number 5 of November: 5 is odd, so AlbumServer gives it
        // coordinates, and 5 is not a multiple of 3, so it is 800 x 600.
        tv.key("DPAD_RIGHT");
        option(5);
        String info = tv.show("info");
        assertTrue(info, info.contains("Name: " + ShareAlbumData.getInstance().getList().get(4).getFileName()));
        assertTrue(info, info.contains("Resolution: 800 × 600"));
        assertTrue(info, info.contains("Location: London"));
    }

    @Test
    public void downloadsThatCannotBeSavedOrAuthorizedFailAndLeaveNoThreads() {
        // The highest pool number that has live threads before any download is the baseline that
        // the end of the test checks against.
        int pools = lastPool();
        String name = ShareAlbumData.getInstance().getList().get(0).getFileName();
        // A directory created at the photo's target path stops the download from writing its file
        // there, so it must end in "Download error".
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TV Shared Album/" + name).mkdirs());
        option(4);
        assertTrue(tv.show("not saved").contains("toast: Download error"));

        tv.key("DPAD_RIGHT");
        // The download after this call is expected to fail, and the 16 s pause gives that failure
        // time to surface as a toast.
        FileRequestParamManager.getInstance().destroy();
        option(4);
        tv.pause(16000);
        assertTrue(tv.show("no file token").contains("toast: Download error"));
        // This waits up to 100 x 20 ms = 2 s for any pool numbered above the baseline to end its
        // threads before the check.
        for (int i = 0; i < 100 && lastPool() > pools; i++) {
            tv.pause(20);
        }
        assertEquals(pools, lastPool());
    }

    /** The highest number of the thread pools (pool-N-thread-M) that still have threads. */
    private static int lastPool() {
        // The name pattern is the default one of java.util.concurrent.Executors' thread factory.
        // The loop returns 0 when no such thread is alive.
        int last = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().matches("pool-\\d+-thread-\\d+")) {
                // split("-")[1] is the pool number; "pool-7-thread-2" gives 7.
                last = Math.max(last, Integer.parseInt(t.getName().split("-")[1]));
            }
        }
        return last;
    }

    @Test
    public void slideshowAdvancesPausesAndReturnsThenLogoutClosesTheScreens() {
        // The slideshow starts from position 1.
        tv.key("DPAD_RIGHT");
        option(0);
        Activity slides = tv.top();
        assertTrue(slides instanceof ImageSlideActivity);
        ImageSwitcher switcher = slides.findViewById(R.id.switch_widget);
        View first = switcher.getCurrentView();
        // Idling the main looper for 5 s of its clock is enough for the slideshow to move on to
        // another image.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        tv.settle();
        assertTrue(first != switcher.getCurrentView());

        // CENTER pauses the slideshow and shows slide_stop; the 6 s idle that follows must leave
        // the same image on screen.
        tv.key("DPAD_CENTER");
        assertEquals(View.VISIBLE, slides.findViewById(R.id.slide_stop).getVisibility());
        View paused = switcher.getCurrentView();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        tv.settle();
        assertTrue(paused == switcher.getCurrentView());
        tv.key("DPAD_CENTER");
        assertEquals(View.GONE, slides.findViewById(R.id.slide_stop).getVisibility());

        // The slideshow advanced once, from 1 to 2, before it was paused, and the viewer comes
        // back at that photo.
        tv.key("BACK");
        assertTrue(tv.top() instanceof ImageViewActivity);
        assertEquals(2, pager().getSelectedPosition());

        // After the logout broadcast the saved token is expected to be gone and the screens
        // closed, so no activity is left on top to take the option keys.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.ixlalor.tv.android.account.action.ACCOUNT_LOGOUT"));
        tv.settle();
        assertNull(SharedPreferencesUtil.getStringPreference(RuntimeEnvironment.getApplication(), "heytap_token"));
        option(0);
        assertNull(tv.top());
    }
}
