/*
 * Binds album items to a focus-driven grid, choosing among three card layouts by each item's
 * position in the list. getItemViewType assigns a numeric type and createViewHolder maps it to a
 * holder class. Each holder inflates its layout, attaches the shared focus listener to its root
 * view and loads the album image through GlideUtil at a size matching the card.
 */
package com.ixlalor.tv.sharealbum.adapter;

import android.view.View;
import android.widget.ImageView;

import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.adapter.base.BaseListAdapter;
import com.ixlalor.tv.sharealbum.adapter.base.IViewHolder;
import com.ixlalor.tv.sharealbum.adapter.base.ViewHolderImpl;
import com.ixlalor.tv.sharealbum.app.ShareAlbumApplication;
import com.ixlalor.tv.sharealbum.bean.AlbumTvItem;
import com.ixlalor.tv.sharealbum.utils.FileUtil;
import com.ixlalor.tv.sharealbum.utils.GlideUtil;
import com.ixlalor.tv.sharealbum.utils.Util;

public class ShareAlbumListAdapter extends BaseListAdapter<AlbumTvItem> {
    /**
     * Recomputed on every getItemViewType call; it holds the item count modulo 5.
     */
    int remainder;

    /**
     * Shared by all holders: a focused card grows to 1.15 times its size and gains a shadow on its
     * image; an unfocused one returns to normal size with no shadow, each over 200 ms.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Cancelling first stops a running animation from the previous focus change so that
            // the new target scale replaces it.
            v.animate().cancel();
            if (hasFocus) {
                FileUtil.scaleView(v, 1.15f, 200L);
                View filter = v.findViewById(R.id.recommend_img);
                FileUtil.shadowView(filter, 20.0f, 200L);
            } else {
                FileUtil.scaleView(v, 1.0f, 200L);
                View filter =  v.findViewById(R.id.recommend_img);
                FileUtil.shadowView(filter, 0.0f, 200L);
            }
        }
    };

    @Override
    protected IViewHolder<AlbumTvItem> createViewHolder(int viewType) {
        // Type 3 gives the small2 layout and 2 the big layout; any other value, including 1, gives
        // the plain small layout.
        if (viewType == 3)
            return new PhotoSmallHolder2();
        else if (viewType == 2)
            return new PhotoBigHolder();
        return new PhotoSmallHolder();
    }

    // Items are laid out in groups of five, each led by a big item; when 2 or 4 items
    // remain after the last full group, those trailing items use the small2 layout.
    @Override
    public int getItemViewType(int position) {
        // With 12 items there are 2 full groups covering positions 0 to 9, so remainder is 2.
        remainder = getItemCount() - (getItemCount() / 5) * 5;
        if ((remainder == 2 || remainder == 4)
                && (position - (getItemCount() / 5) * 5) >= 0 ) {
            // Only the first two items past the full groups get type 3: for 14 items, positions 10
            // and 11 are 3 while 12 and 13 fall through to 1.
            if((position - (getItemCount() / 5) * 5) == 0 || (position - (getItemCount() / 5) * 5) == 1) {
                return 3;
            }
            return 1;
        }
        else {
            // Here remainder is 0, 1 or 3, so every fifth position leads a group: for 13 items,
            // positions 0, 5 and 10 are big.
            if (position % 5 == 0) {
                return 2;
            }
            return 1;
        }
    }

    public class PhotoBigHolder extends ViewHolderImpl<AlbumTvItem> {

        private ImageView roundImageView;

        @Override
        public void initView() {
            roundImageView = (ImageView) findById(R.id.recommend_img);
            getItemView().setOnFocusChangeListener(onFocusChangeListener);
        }
        @Override
        public void onBind(AlbumTvItem album,int pos) {
            // The big card's image is requested at 310 dp, converted to pixels by Util.dip2px,
            // against 152 dp for both small layouts.
            GlideUtil.setImage(ShareAlbumApplication.getApplication(),
                    album, R.drawable.share_album_default, roundImageView, Util.dip2px(getContext(), 310.0f));
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.share_album_item_photo_big;
        }
    }

    public class PhotoSmallHolder extends ViewHolderImpl<AlbumTvItem> {

        private ImageView roundImageView;

        @Override
        public void initView() {
            roundImageView = (ImageView) findById(R.id.recommend_img);
            getItemView().setOnFocusChangeListener(onFocusChangeListener);
        }

        @Override
        public void onBind(AlbumTvItem album,int pos) {
            GlideUtil.setImage(ShareAlbumApplication.getApplication(),
                    album, R.drawable.share_album_default, roundImageView, Util.dip2px(getContext(), 152.0f));
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.share_album_item_photo_small;
        }
    }

    public class PhotoSmallHolder2 extends ViewHolderImpl<AlbumTvItem> {

        private ImageView roundImageView;

        @Override
        public void initView() {
            roundImageView = (ImageView) findById(R.id.recommend_img);
            getItemView().setOnFocusChangeListener(onFocusChangeListener);
        }

        @Override
        public void onBind(AlbumTvItem album,int pos) {
            GlideUtil.setImage(ShareAlbumApplication.getApplication(),
                    album, R.drawable.share_album_default, roundImageView, Util.dip2px(getContext(), 152.0f));
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.share_album_item_photo_small2;
        }
    }
}
