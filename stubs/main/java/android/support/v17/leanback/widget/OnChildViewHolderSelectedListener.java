/*
 * Stand-in for the leanback-v17 (28.0.0) class of this name, which no registry serves here.
 * Written from this app's callers: only the members they use.
 */
package android.support.v17.leanback.widget;

import android.support.v7.widget.RecyclerView;

/**
 * Told when the selected item of a {@link BaseGridView} changes (child is null while it is not
 * laid out), then again once it is in place.
 */
public abstract class OnChildViewHolderSelectedListener {
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child,
            int position, int subposition) {
    }

    public void onChildViewHolderSelectedAndPositioned(RecyclerView parent,
            RecyclerView.ViewHolder child, int position, int subposition) {
    }
}
