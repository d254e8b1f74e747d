/*
 * Stand-in for the leanback-v17 (28.0.0) class of this name, which no registry serves here.
 * Written from this app's callers: only the members they use.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A RecyclerView with one selected item. The selection follows focus; the D-pad keys along the
 * grid move it one column (the key is left unhandled at either end, so the screen may act on it
 * and focus stays); focus coming into the grid goes to the selected item.
 */
public abstract class BaseGridView extends RecyclerView {
    private int mSelectedPosition;
    private boolean mSelectionPending = true;
    private OnChildViewHolderSelectedListener mSelectedListener;

    public BaseGridView(Context context, AttributeSet attrs, int defStyle, int orientation) {
        super(context, attrs, defStyle);
        // The support library's GridLayoutManager with one span carries selection and scrolling
        // here, while leanback's BaseGridView uses its own layout manager for them.
        setLayoutManager(new GridLayoutManager(context, 1, orientation, false));
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        setHasFixedSize(true);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            // Only full changes and inserts mark the selection pending. A removal or move leaves
            // mSelectedPosition as it was, whereas leanback's layout manager shifts the selection
            // when items are removed.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    mSelectionPending = true;
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    mSelectionPending = true;
                }
            });
        }
        mSelectionPending = true;
    }

    public void setOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener listener) {
        mSelectedListener = listener;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        View view = getLayoutManager().findViewByPosition(position);
        if (view != null && hasFocus() && view.requestFocus()) {
            return;
        }
        mSelectedPosition = position;
        mSelectionPending = true;
        if (view != null && !hasFocus()) {
            // This only scrolls the item into view. Leanback's grid also aligns the selected item
            // to a set place in the window, the centre by default.
            requestChildRectangleOnScreen(view, new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            selectionDone();
        } else {
            scrollToPosition(position);
        }
    }

    private int columns() {
        return ((GridLayoutManager) getLayoutManager()).getSpanCount();
    }

    private boolean isHorizontal() {
        return ((GridLayoutManager) getLayoutManager()).getOrientation() == HORIZONTAL;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mSelectionPending && getAdapter() != null && getAdapter().getItemCount() > 0) {
            if (mSelectedPosition >= getAdapter().getItemCount()) {
                mSelectedPosition = getAdapter().getItemCount() - 1;
            }
            View view = getLayoutManager().findViewByPosition(mSelectedPosition);
            if (view == null) {
                return;
            }
            if (hasFocus() && !view.hasFocus() && view.requestFocus()) {
                return;
            }
            selectionDone();
        }
    }

    private void selectionDone() {
        mSelectionPending = false;
        if (mSelectedListener != null) {
            ViewHolder holder = findViewHolderForAdapterPosition(mSelectedPosition);
            // Both callbacks fire together with subposition 0. Leanback passes the real
            // subposition and calls the positioned callback only once the item has settled in
            // place.
            mSelectedListener.onChildViewHolderSelected(this, holder, mSelectedPosition, 0);
            mSelectedListener.onChildViewHolderSelectedAndPositioned(this, holder, mSelectedPosition, 0);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION && (position != mSelectedPosition || mSelectionPending)) {
            mSelectedPosition = position;
            selectionDone();
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View view = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(mSelectedPosition);
        if (view != null && view.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        View view = hasFocus() ? null : getLayoutManager().findViewByPosition(mSelectedPosition);
        if (view != null) {
            // Focus coming in goes to the selected item.
            view.addFocusables(views, direction, focusableMode);
            return;
        }
        super.addFocusables(views, direction, focusableMode);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        int step = 0;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                step = isHorizontal() ? -columns() : 0;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                step = isHorizontal() ? columns() : 0;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                step = isHorizontal() ? 0 : -columns();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                step = isHorizontal() ? 0 : columns();
                break;
            default:
                break;
        }
        int target = mSelectedPosition + step;
        if (step == 0 || getAdapter() == null || target < 0 || target >= getAdapter().getItemCount()) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            setSelectedPosition(target);
        }
        return true;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        boolean along = isHorizontal()
                ? direction == FOCUS_LEFT || direction == FOCUS_RIGHT
                : direction == FOCUS_UP || direction == FOCUS_DOWN;
        if (along && focused != null && focused != this && findContainingItemView(focused) != null) {
            // At either end focus stays in the grid.
            return focused;
        }
        return super.focusSearch(focused, direction);
    }
}
