package com.ixlalor.tv.sharealbum.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for a grid: every item gets left, top, right and bottom pixels around it, and the items
 * of the first line (span group) get firstLineOffset more before them, on the left in a horizontal
 * grid and on top in a vertical one, so a focused item scaled up is not cut at the list's start.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;
    private final int mFirstLineOffset;

    public DividerGridItemDecoration(int left, int top, int right, int bottom, int firstLineOffset) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mFirstLineOffset = firstLineOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mLeft, mTop, mRight, mBottom);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (position == RecyclerView.NO_POSITION || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int line = position;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            line = grid.getSpanSizeLookup().getSpanGroupIndex(position, grid.getSpanCount());
        }
        if (line == 0) {
            if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                outRect.left += mFirstLineOffset;
            } else {
                outRect.top += mFirstLineOffset;
            }
        }
    }
}
