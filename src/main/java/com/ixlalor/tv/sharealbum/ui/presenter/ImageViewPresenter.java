/*
 * Binds image cards in a Leanback row and loads each item's picture through GlideUtil, with a
 * placeholder drawable and a size taken from Util.getMinSide of the item's width and height. A
 * progress bar in the same card is shown when binding starts. It is hidden again by whichever
 * comes first: the Glide listener reporting success or failure, or the view being detached from
 * the window. The view holder caches both child views so binding does not search the layout again.
 */
package com.ixlalor.tv.sharealbum.ui.presenter;

import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.bean.AlbumTvItem;
import com.ixlalor.tv.sharealbum.ui.base.BasePresenter;
import com.ixlalor.tv.sharealbum.utils.GlideUtil;
import com.ixlalor.tv.sharealbum.utils.LogUtil;
import com.ixlalor.tv.sharealbum.utils.Util;

public class ImageViewPresenter extends BasePresenter {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_item, parent, false);

        return new VH(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder, item);
        // The cast relies on every holder passed in having been built by onCreateViewHolder above;
        // an item of any other type than AlbumTvItem fails on the next cast.
        final VH vh = (VH) viewHolder;
        AlbumTvItem itemTv = (AlbumTvItem) item;
        // Holders are reused, so the spinner is turned back on for each bind; the listener
        // callbacks below are what turn it off.
        vh.mProgressBar.setVisibility(View.VISIBLE);
        GlideUtil.setImage(vh.mImageView.getContext(), itemTv, R.drawable.ic_main_background, vh.mImageView,
                Util.getMinSide(itemTv.getWidth(),itemTv.getHeight()), new RequestListener() {
                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        LogUtil.d("test", "onException");
                        vh.mProgressBar.setVisibility(View.GONE);
                        // Returning false leaves Glide's own handling in place, so the error or
                        // placeholder image is still set on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                        LogUtil.d("test", "onResourceReady");
                        vh.mProgressBar.setVisibility(View.GONE);
                        // False again lets Glide put the loaded resource into the ImageView
                        // itself.
                        return false;
                    }
                });

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        final VH vh = (VH) viewHolder;
        // Hides the spinner so a card that is detached while a load is still in flight does not
        // keep it showing.
        vh.mProgressBar.setVisibility(View.GONE);
    }

    public class VH extends ViewHolder {
        public ImageView mImageView;
        public ProgressBar mProgressBar;

        public VH(View view) {
            super(view);
            mImageView = view.findViewById(R.id.image);
            mProgressBar = view.findViewById(R.id.progress_bar);
        }
    }
}
