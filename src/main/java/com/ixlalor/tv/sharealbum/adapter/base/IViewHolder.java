package com.ixlalor.tv.sharealbum.adapter.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * One item's view as BaseListAdapter drives it: the view is made once for its parent, then
 * initView() runs once and onBind() on every bind.
 */
public interface IViewHolder<T> {

    View createItemView(ViewGroup parent);

    void initView();

    void onBind(T data, int pos);
}
