/*
 * Shows one clickable text card per MonthCountInfo, labelled with its date string. Clicks are
 * passed to a single OnItemViewClickedListener that callers set through
 * setOnItemViewClickedListener. That listener must be set before any card can be clicked, because
 * the click handler calls it without a null check.
 */
package com.ixlalor.tv.sharealbum.ui.presenter;

import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.bean.MonthCountInfo;
import com.ixlalor.tv.sharealbum.inter.OnItemViewClickedListener;

public class MonthPresenter extends Presenter {

    private OnItemViewClickedListener mOnItemViewClickedListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.share_album_item_month, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final Object item) {
        final VH vh = (VH) viewHolder;
        final MonthCountInfo monthCountInfo = (MonthCountInfo) item;
        vh.txt_time_name.setText(monthCountInfo.getDate());
        // A new click listener is attached on every bind, so a recycled view always reports the
        // holder and item it currently shows; the constant 1 is passed as the third argument.
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemViewClickedListener.onItemClicked(viewHolder, item, 1);
            }
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
    }

    public static class VH extends ViewHolder {
        public TextView txt_time_name;
        public View view;

        public VH(View view) {
            super(view);
            txt_time_name = view.findViewById(R.id.txt_time_name);
            this.view = view;
        }
    }
}
