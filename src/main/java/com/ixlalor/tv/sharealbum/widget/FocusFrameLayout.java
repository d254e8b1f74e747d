/*
 * Slides a marker view up and down so that it follows the selected row of a vertical grid. Child 0
 * is the marker and child 1 must be a VerticalGridView; onSizeChanged looks both up, so it has to
 * run before onLayout or a key event touches them. The first layout that finds items marks the
 * focused view as selected and stores the item count in mCount. dispatchKeyEvent then uses mCount
 * and the grid's selected position to pick the marker's new Y offset on each D-pad up or down
 * press, with rows 120 px apart. Every event is still passed on to the normal dispatch.
 */
package com.ixlalor.tv.sharealbum.widget;

import android.content.Context;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixlalor.tv.sharealbum.utils.LogUtil;

public class FocusFrameLayout extends FrameLayout {
    private static final String TAG = FocusFrameLayout.class.getSimpleName();
    private View mView;
    private VerticalGridView mVerticalGridView;
    /**
     * Gates the one-time work in onLayout. It is cleared once a focused view is found and can be
     * set again through setHasData.
     */
    private boolean hasData = true;
    /**
     * Item count recorded in onLayout. It stays 0 until a layout sees items, so until then
     * dispatchKeyEvent takes the short-list branch.
     */
    private int mCount;
    public FocusFrameLayout(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FocusFrameLayout(Context context) {
        this(context, null);
    }

    public FocusFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //listening to the pictures has been drawn
        if (hasData&&mVerticalGridView.getLayoutManager().getItemCount()>0){
            //mark the focused item view as selected
            View view = findFocus();
            if (view != null){
                hasData = false;
                view.setSelected(true);
            }
            mCount = mVerticalGridView.getLayoutManager().getItemCount();
            int position = mVerticalGridView.getSelectedPosition();
            // Position 0 leaves the marker where it is. For a later selection, such as position 3,
            // the marker moves to that row's top.
            if (position>0){
                View selectedView = mVerticalGridView.getLayoutManager().findViewByPosition(position);
                LogUtil.d(TAG,position+" onLayout "+selectedView);
                if (selectedView != null){
                    startAnimation(selectedView.getTop());
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtil.d(TAG,"onSizeChanged ");
        super.onSizeChanged(w, h, oldw, oldh);
        // Child order is required: a second child that is not a VerticalGridView fails the cast.
        mView = getChildAt(0);
        mVerticalGridView = (VerticalGridView) getChildAt(1);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            View view = findFocus();
            // For up to 8 rows the marker tracks the row directly at position * 120 px.
            if (mCount <= 8) {
                //if the photo frame does not exceed 8, operate it in this way
                int position = mVerticalGridView.getSelectedPosition();
                // For example, with mCount 5 and position 2, down moves the marker to 3 * 120 =
                // 360 and moves the selected flag to the next focusable view below. On the last
                // row nothing moves.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && position < mCount - 1) {
                    startAnimation((position + 1) * 120);
                    View nextView = FocusFinder.getInstance().findNextFocus(this, view, View.FOCUS_DOWN);
                    if (nextView != null) {
                        view.setSelected(false);
                        nextView.setSelected(true);
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && position > 0) {
                    startAnimation((position - 1) * 120);
                }
            } else {
                //more than 8 items
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    int position = mVerticalGridView.getSelectedPosition() + 1;
                    //starting point
                    if (position < 4) {
                        startAnimation(position * 120);
                    //Before the last four items, let them be at this position by default
                    } else if (position == 4) {
                        startAnimation(430);
                    }else if (position > 4 && position < mCount - 4) {
                        LogUtil.d("test", "#### position " + position + " count " + mCount);
                        startAnimation(430);
                    } else if (position == mCount - 4) {
                        startAnimation(480);
                        //end point
                    } else if (position > mCount - 4 && position < mCount) {
                        startAnimation(840 - ((mCount - position - 1) * 120));
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    // Here position is the target row above. With mCount 12, rows 0–3 give 0–360
                    // and rows 4–7 give 430. Row 8 gives 840 - 3 * 120 = 480, rising to 840 at row
                    // 11; -1 leaves the marker in place.
                    int position = mVerticalGridView.getSelectedPosition() - 1;
                    LogUtil.d("test", "position " + position + " count " + mCount);
                    if (position >= 0 && position < 4) {
                        startAnimation(position * 120);
                    } else if (position >= 4 && position < mCount - 5 ) {
                        LogUtil.d("test", "#### position " + position + " count " + mCount);
                        startAnimation(430);
                    } else if (position == mCount - 5) {
                        startAnimation(430);
                    } else if (position >= mCount - 4 && position < mCount) {
                        startAnimation(840 - ((mCount - position - 1) * 120));
                    }
                }
            }
        }
        // Returned in every case so the grid still moves focus itself; the marker animation only
        // runs alongside it.
        return super.dispatchKeyEvent(event);
    }
    /**
     * px is an absolute Y translation of the marker from its laid-out position, not a delta. A new
     * call retargets the marker from wherever it currently is over 150 ms.
     */
    public void startAnimation(int px) {
        mView.animate().translationY(px).setDuration(150).start();
    }


    /**
     * Passing true makes the next layout with items mark the focused view again and re-read the
     * item count.
     */
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }
}
