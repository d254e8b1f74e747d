package com.ixlalor.tv.sharealbum.inter;

import android.support.v17.leanback.widget.Presenter;

public interface OnItemViewClickedListener {

    /**
     * Called when an item is clicked.
     *
     * @param itemViewHolder The ViewHolder for the clicked Object.
     * @param item           The clicked Object.
     * @param position       The position of the clicked Object.
     */
    void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, int position);
}
