/*
 * Stand-in for the leanback-v17 (28.0.0) class of this name, which no registry serves here.
 * Written from this app's callers: only the members they use.
 */
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and binds the views of the items of an {@link ObjectAdapter}.
 */
public abstract class Presenter {

    /**
     * The view of one item.
     */
    public static class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(ViewHolder viewHolder, Object item);

    public abstract void onUnbindViewHolder(ViewHolder viewHolder);

    public void onViewAttachedToWindow(ViewHolder holder) {
    }

    public void onViewDetachedFromWindow(ViewHolder holder) {
    }
}
