/*
 * Keeps the focused item of a TV list centred by smooth-scrolling whenever a child takes focus,
 * along whichever axis the layout manager scrolls. On Back release, focus jumps to the first item
 * if a view lies left of the current focus. itemRequestFocus scrolls the target into view, then a
 * posted task focuses the matching child.
 */
package com.ixlalor.tv.sharealbum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

public class TVRecyclerViewMiddleFocus extends TVRecyclerView {

    private static final String TAG = TVRecyclerViewMiddleFocus.class.getSimpleName();

    public TVRecyclerViewMiddleFocus(Context context) {
        super(context);
    }

    public TVRecyclerViewMiddleFocus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVRecyclerViewMiddleFocus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Runs after the parent records the new focus, so every focus change, including those from
        // itemRequestFocus, triggers a centring scroll.
        scroll(child, focused);
    }

    private void scroll(View child, View focused) {
        int paddingHorizontal = 0, paddingVertical = 0;
        if (getLayoutManager().canScrollHorizontally()) {
            // Centres the focused view: list width 1000, item width 200 at left 600 gives 600 -
            // 400 = 200 pixels right. The item is the list's own child that holds the focus.
            paddingHorizontal = child.getLeft() - (getWidth() - child.getWidth()) / 2;
        } else {
            if (getLayoutManager().canScrollVertically()) {
                // Child centre minus list centre: list height 1000, item bottom 800 and height 200
                // gives 700 - 500 = 200 pixels down.
                paddingVertical = child.getBottom() - (child.getHeight() / 2) - (getHeight() / 2);
            }
        }
        smoothScrollBy(paddingHorizontal, paddingVertical);
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isBack = event.getKeyCode() == KeyEvent.KEYCODE_BACK;
        boolean isUp = event.getAction() == KeyEvent.ACTION_UP;
        if (isBack & isUp) {
            // The search result only gates the jump; focus goes to position 0, and the Back
            // release never reaches super.
            View next = FocusFinder.getInstance().findNextFocus(this, this.findFocus(), FOCUS_LEFT);
            if (next != null) {
                return itemRequestFocus(0);
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /***
     * 把焦点移动到某个item上
     *
     * 这个处理方式，如果当前位置不在屏幕内，先把RecyclerView置为获焦，再scrollToPosition，所以，焦点就会动画移到我们设置的位置；如果当前位置在屏幕内，直接获焦，就有焦点。
     *
     *简单粗暴的方式是在View.post(Runnable)发的Runnable的run中做requestFocus；
     */
    public boolean itemRequestFocus(final int position) {
        // With an empty adapter the bound is -1, so position 0 and above are refused.
        if (getAdapter() == null || position > getAdapter().getItemCount() - 1 ) {
            return false;
        }

        int childCount = getChildCount();

        if (childCount > 0) {
            setFocusable(true);
            requestFocus();
            getLayoutManager().scrollToPosition(position);// 确保我们要移动焦点的item确定存在
        }

        // Queued rather than run now so the child search sees children laid out after the scroll;
        // returning true only means this task was queued.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                int childAdapterPosition;
                int childCount = getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        childAdapterPosition = getChildAdapterPosition(getChildAt(i));
                        if (childAdapterPosition == position) {
                            getChildAt(i).requestFocus();//这个时候再把焦点移动到对应的item上
                            // Clears the focusable flag set above once a child holds focus; if no
                            // child matches, the list stays focusable.
                            setFocusable(false);
                            break;
                        }
                    }
                }

            }
        }, 0);

        return true;
    }
}
