/*
 * Tells whether a RecyclerView child is in the last column or last row of a GridLayoutManager by
 * adding up span sizes from its SpanSizeLookup over adapter positions. Any other layout manager,
 * including StaggeredGridLayoutManager, gives false.
 */
package com.ixlalor.tv.sharealbum.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class RecyclerViewUtil {


    public static boolean isLastGridColum(RecyclerView recyclerView, View view) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // If the view is not bound to a position this is -1, the loop runs zero times and the
            // result is false.
            int index = recyclerView.getChildAdapterPosition(view);
            int total = 0;
            // Adds up the spans of items 0 through index. The item ends a row when that total is a
            // multiple of the span count. With span count 3 and single-span items, index 5 gives 6
            // (true) and index 4 gives 5 (false).
            for (int i = 0; i <= index; i++) {
                total += spanSizeLookup.getSpanSize(i);
            }
            if (total >= gridLayoutManager.getSpanCount()) {
                if (total % gridLayoutManager.getSpanCount() == 0) {
                    return true;
                }
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

        }
        return false;
    }


    public static boolean isLastGridRaw(RecyclerView recyclerView, View view) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            int index = recyclerView.getChildAdapterPosition(view);
            final int itemCount = gridLayoutManager.getItemCount();
            // Cheap filter: every item takes at least one span, so only the last spanCount
            // positions can be in the last row.
            if (index >= itemCount - gridLayoutManager.getSpanCount()) {
                int total = 0;
                int lastIndex = 0;
                // total collects every item's spans, and lastIndex collects spans only up to and
                // including the tested item.
                for (int i = 0; i < itemCount; i++) {
                    total += spanSizeLookup.getSpanSize(i);
                    if (i <= index)
                        lastIndex += spanSizeLookup.getSpanSize(i);
                }
                // A full last row spans the whole span count
                int remainder = total % gridLayoutManager.getSpanCount();
                // The item is in the last row when its cumulative span end goes past the spans
                // before that row. With span count 3 and seven single-span items, total 7 and
                // remainder 1 give a threshold of 6. Index 6 (7 > 6) is true, while index 5 (6)
                // and index 4 (5) are false.
                if (lastIndex > (total - (remainder == 0 ? gridLayoutManager.getSpanCount() : remainder))){
                    return true;
                }
            }
        }else if (layoutManager instanceof StaggeredGridLayoutManager){

        }
        return false;
    }

}
