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
import android.view.View;

/**
 * A {@link BaseGridView} scrolling sideways, in one or more rows.
 */
public class HorizontalGridView extends BaseGridView {
    private int mHorizontalSpacing;

    public HorizontalGridView(Context context) {
        this(context, null);
    }

    public HorizontalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, HORIZONTAL);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.set(0, 0, mHorizontalSpacing, 0);
            }
        });
    }

    public void setNumRows(int numRows) {
        ((GridLayoutManager) getLayoutManager()).setSpanCount(numRows);
    }

    public void setHorizontalSpacing(int spacing) {
        mHorizontalSpacing = spacing;
        invalidateItemDecorations();
    }

    public void setFadingLeftEdge(boolean fading) {
        setHorizontalFadingEdgeEnabled(fading);
    }

    public void setFadingLeftEdgeLength(int length) {
        setFadingEdgeLength(length);
    }
}
