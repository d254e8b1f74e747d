/*
 * Base item holder that inflates the subclass's layout in createItemView and keeps that view and
 * its context for findById, getItemView and getContext.
 */
package com.ixlalor.tv.sharealbum.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * IViewHolder that inflates getItemLayoutId() and gives its subclasses the item view.
 */
public abstract class ViewHolderImpl<T> implements IViewHolder<T> {

    private View mItemView;
    private Context mContext;

    protected abstract int getItemLayoutId();

    @Override
    public View createItemView(ViewGroup parent) {
        mContext = parent.getContext();
        // Inflating against parent without attaching gives the item the parent's layout params;
        // the accessors depend on this having run first.
        mItemView = LayoutInflater.from(mContext).inflate(getItemLayoutId(), parent, false);
        return mItemView;
    }

    protected View findById(int id) {
        return mItemView.findViewById(id);
    }

    protected View getItemView() {
        return mItemView;
    }

    protected Context getContext() {
        return mContext;
    }
}
