package com.ixlalor.tv.sharealbum.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * RecyclerView for the remote. The D-pad moves focus item by item inside the list; at the list's
 * ends it reports the edge, asks for the next page or starts a refresh:
 * - focus coming within {@link #LOAD_MORE_OFFSET} items of the end, or RIGHT on the last line,
 *   asks the OnLoadMoreListener once until {@link #setLoadMoreComplete()};
 * - LEFT on the first line starts the SwipeRefreshListener once until
 *   {@link #setSwipeRefreshComplete()}; without one it goes to EdgeListener.onLeft;
 * - RIGHT with nothing further goes to EdgeListener.onRight, true on the last line when no more
 *   pages are to come;
 * - a key with no item left in its direction is kept in the list for the directions set by
 *   {@link #setLastLineItemHandKey}, so focus does not leave it.
 * A line is a span group of a GridLayoutManager (a column in a horizontal grid), else one item.
 * The focused item is drawn last, over its neighbours.
 */
public class TVRecyclerView extends RecyclerView {

    private static final String TAG = TVRecyclerView.class.getSimpleName();

    /**
     * The next page is asked for once focus or the last visible item is this close to the end.
     */
    public static final int LOAD_MORE_OFFSET = 10;

    private OnLoadMoreListener mOnLoadMoreListener;
    private SwipeRefreshListener mSwipeRefreshListener;
    private EdgeListener mEdgeListener;
    private boolean isLoadingMore;
    private boolean isRefreshing;
    private boolean mHandKeyLeft, mHandKeyUp, mHandKeyRight, mHandKeyDown;

    public TVRecyclerView(Context context) {
        this(context, null);
    }

    public TVRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TVRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The focused item, scaled up, is drawn over its neighbours.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Which keys the list keeps when no item lies further in their direction.
     */
    public void setLastLineItemHandKey(boolean left, boolean up, boolean right, boolean down) {
        mHandKeyLeft = left;
        mHandKeyUp = up;
        mHandKeyRight = right;
        mHandKeyDown = down;
    }

    /**
     * Null means there are no more pages.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setLoadMoreComplete() {
        isLoadingMore = false;
    }

    public void setSwipeRefreshListener(SwipeRefreshListener listener) {
        mSwipeRefreshListener = listener;
    }

    public void setSwipeRefreshComplete() {
        isRefreshing = false;
    }

    public void setEdgeListener(EdgeListener listener) {
        mEdgeListener = listener;
    }

    public void destory() {
        stopScroll();
        mOnLoadMoreListener = null;
        mSwipeRefreshListener = null;
        mEdgeListener = null;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int focusedIndex = getFocusedChild() == null ? -1 : indexOfChild(getFocusedChild());
        if (focusedIndex < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return focusedIndex;
        }
        return i < focusedIndex ? i : i + 1;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        invalidate();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if ((dx > 0 || dy > 0) && getLayoutManager() instanceof LinearLayoutManager) {
            checkLoadMore(((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int direction;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = FOCUS_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = FOCUS_DOWN;
                break;
            default:
                return false;
        }
        View focused = findFocus();
        View focusedItem = focused == null ? null : findContainingItemView(focused);
        if (focusedItem == null || getLayoutManager() == null || getAdapter() == null) {
            return false;
        }
        // The list's own search lays out and scrolls in items that are not attached yet.
        View next = focusSearch(focused, direction);
        View nextItem = next == null ? null : findContainingItemView(next);
        if (nextItem != null && nextItem != focusedItem) {
            next.requestFocus(direction);
            checkLoadMore(getChildAdapterPosition(nextItem));
            return true;
        }
        return onEdge(getChildAdapterPosition(focusedItem), direction);
    }

    /**
     * A key with no item left in its direction. Returns whether the key is kept.
     */
    boolean onEdge(int position, int direction) {
        int itemCount = getAdapter() == null ? 0 : getAdapter().getItemCount();
        switch (direction) {
            case FOCUS_LEFT:
                boolean atStart = position != NO_POSITION && lineOf(position) == 0;
                if (atStart && mSwipeRefreshListener != null) {
                    if (!isRefreshing) {
                        isRefreshing = true;
                        mSwipeRefreshListener.swipeRefresh();
                    }
                    return true;
                }
                if (mEdgeListener != null) {
                    mEdgeListener.onLeft(atStart);
                }
                return mHandKeyLeft;
            case FOCUS_RIGHT:
                boolean atEnd = position != NO_POSITION
                        && lineOf(position) == lineOf(itemCount - 1);
                if (atEnd && mOnLoadMoreListener != null) {
                    checkLoadMore(position);
                    return true;
                }
                if (mEdgeListener != null) {
                    mEdgeListener.onRight(atEnd);
                }
                return mHandKeyRight;
            case FOCUS_UP:
                return mHandKeyUp;
            default:
                return mHandKeyDown;
        }
    }

    /**
     * Asks for the next page when position is within LOAD_MORE_OFFSET of the last item and no
     * request is running.
     */
    void checkLoadMore(int position) {
        if (mOnLoadMoreListener == null || isLoadingMore || position == NO_POSITION
                || getAdapter() == null) {
            return;
        }
        if (position >= getAdapter().getItemCount() - 1 - LOAD_MORE_OFFSET) {
            isLoadingMore = true;
            mOnLoadMoreListener.onLoadMore();
        }
    }

    private int lineOf(int position) {
        if (getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) getLayoutManager();
            return manager.getSpanSizeLookup().getSpanGroupIndex(position, manager.getSpanCount());
        }
        return position;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface SwipeRefreshListener {
        void swipeRefresh();
    }

    public interface EdgeListener {
        void onLeft(boolean isAtStartOfRow);

        void onRight(boolean isAtEndOfRow);
    }
}
