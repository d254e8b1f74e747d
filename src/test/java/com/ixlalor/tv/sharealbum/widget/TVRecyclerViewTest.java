/*
 * Tests of TVRecyclerViewMiddleFocus on its own inside a plain Activity. show() builds a
 * horizontal 2-row grid of 152 x 152 items, 1920 px wide, where every fifth item spans both rows.
 * Its listeners append to mEvents. press() sends key down and up, then idles the main looper. The
 * tests check the edge callbacks, that more pages are asked for only once, that refresh runs only
 * once until it completes, and that an item whose focusable child is nested is scrolled to the
 * middle.
 */
package com.ixlalor.tv.sharealbum.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The month grid's key rules: edges, next page and refresh, on the 2-row grid of the photo list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class TVRecyclerViewTest {

    /**
     * The listeners append here in call order, and each assert compares the whole list through
     * toString.
     */
    private final List<String> mEvents = new ArrayList<>();
    private Activity mActivity;
    private TVRecyclerViewMiddleFocus mList;

    @Test
    public void edgesAskForTheNextPageAndTellTheFirstAndLastPhoto() {
        // LEFT on item 0 reports onLeft(true) and leaves focus on 0.
        show(25, false);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("[left true]", mEvents.toString());
        assertEquals(0, focusedPosition());

        // 25 items: the page is asked for once focus is within 10 of the end, and only once
        // until it is complete
        for (int i = 0; i < 14; i++) {
            press(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // Items 0, 5, 10, 15 and 20 fill a column each and the others pair up, so 25 items make 15
        // columns: [0], [1,2], [3,4], [5] ... [23,24]. The 14 presses reach the last column, whose
        // top item is 23.
        assertEquals(23, focusedPosition());
        assertEquals("[left true, more]", mEvents.toString());
        // The 15th press, with no further column, neither asks for more nor calls onRight while
        // loading is not complete.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("[left true, more]", mEvents.toString());

        // the last page came: RIGHT on the last line is the last photo, and the key stays here
        mList.setLoadMoreComplete();
        // With loading complete and no listener, RIGHT at the end reports onRight(true) instead of
        // asking for another page.
        mList.setOnLoadMoreListener(null);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("[left true, more, right true]", mEvents.toString());
        assertEquals(23, focusedPosition());
    }

    @Test
    public void leftAtTheFirstPhotoRefreshesOnceUntilComplete() {
        // Three items make two columns, [0] and [1,2].
        show(3, false);
        mList.setSwipeRefreshListener(() -> mEvents.add("refresh"));
        // With a refresh listener set, LEFT at item 0 refreshes and onLeft is not called; the
        // second LEFT is ignored while that refresh is still open.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // After this call, the next LEFT refreshes again, so two refreshes are expected in all.
        mList.setSwipeRefreshComplete();
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("[refresh, refresh]", mEvents.toString());
    }

    @Test
    public void focusInsideAnItemScrollsThatItemToTheMiddle() {
        show(25, true);
        // The focus moves into a column far enough right that the list has to scroll.
        for (int i = 0; i < 8; i++) {
            press(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // One second of looper time lets the scroll finish before the positions are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View item = mList.findContainingItemView(mActivity.getWindow().getDecorView().findFocus());
        // The item that holds the focused view must be centred on the 1920 px width, at 960.
        assertEquals(1920 / 2, item.getLeft() + item.getWidth() / 2);
    }

    private void show(final int count, final boolean nested) {
        // Out of touch mode, views that are only focusable can take focus from requestFocus and
        // key moves.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new TVRecyclerViewMiddleFocus(mActivity);
        FrameLayout root = new FrameLayout(mActivity);
        // Two rows of 152 px need 304 px, which fits in the 380 px height.
        root.addView(mList, new FrameLayout.LayoutParams(1920, 380));
        mActivity.setContentView(root);
        // as ShareAlbumListFragment sets it up
        mList.setLastLineItemHandKey(true, false, true, false);
        mList.setOnLoadMoreListener(() -> mEvents.add("more"));
        mList.setEdgeListener(new TVRecyclerView.EdgeListener() {
            @Override
            public void onLeft(boolean isAtStartOfRow) {
                mEvents.add("left " + isAtStartOfRow);
            }

            @Override
            public void onRight(boolean isAtEndOfRow) {
                mEvents.add("right " + isAtEndOfRow);
            }
        });
        GridLayoutManager manager = new GridLayoutManager(mActivity, 2, GridLayoutManager.HORIZONTAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items 0, 5, 10 and so on take both rows.
                return position % 5 == 0 ? 2 : 1;
            }
        });
        mList.setLayoutManager(manager);
        mList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setFocusable(true);
                view.setLayoutParams(new RecyclerView.LayoutParams(152, 152));
                if (nested) {
                    // the focusable photo sits inside the item's frame
                    FrameLayout frame = new FrameLayout(parent.getContext());
                    // With 20 px of padding, the 112 px photo fills the 152 px frame, so only the
                    // photo takes focus and not the item view itself.
                    frame.setPadding(20, 20, 20, 20);
                    frame.addView(view, new FrameLayout.LayoutParams(112, 112));
                    frame.setLayoutParams(new RecyclerView.LayoutParams(152, 152));
                    view = frame;
                }
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        // The first idle lets layout run, so item 0 exists when it is asked to take focus.
        ShadowLooper.idleMainLooper();
        mList.itemRequestFocus(0);
        ShadowLooper.idleMainLooper();
    }

    private void press(int keyCode) {
        // Both the down and the up event are sent, and the idle runs the posted focus and scroll
        // work before the next assert.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    private int focusedPosition() {
        // findFocus can return a view nested in an item, so it is mapped to the list's direct
        // child before its adapter position is read.
        View item = mList.findContainingItemView(mActivity.getWindow().getDecorView().findFocus());
        return mList.getChildAdapterPosition(item);
    }
}
