/*
 * Base leanback presenter that turns clicks on a bound card into onItemClicked calls and animates
 * focus changes. On focus it scales the card to 1.28 and gives the type_icon view a shadow. Losing
 * focus resets both. Any extra focus listener is called after that animation. Unbinding removes
 * the click and focus listeners from the recycled view.
 */
package com.ixlalor.tv.sharealbum.ui.base;

import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.inter.OnItemViewClickedListener;
import com.ixlalor.tv.sharealbum.utils.FileUtil;
import com.ixlalor.tv.sharealbum.utils.LogUtil;

public abstract class BasePresenter extends Presenter implements View.OnFocusChangeListener {

    /**
     * Set by BaseFragment through setAdapter's onAddPresenter hook. While it is null, clicks are
     * ignored.
     */
    private OnItemViewClickedListener mOnItemViewClickedListener;
    protected View.OnFocusChangeListener mOnFocusChangeListener;

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object content) {
        // A new click listener is attached on every bind. It captures this holder and item and
        // always passes 1 as the third argument.
        viewHolder.view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemViewClickedListener != null) {
                            mOnItemViewClickedListener.onItemClicked(
                                    viewHolder, content, 1);
                        }
                    }
                });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Clearing the listeners stops a recycled view from reporting the item it held before.
        viewHolder.view.setOnClickListener(null);
        // onBindViewHolder here sets no focus listener. This reset covers any focus listener
        // attached to the view elsewhere.
        viewHolder.view.setOnFocusChangeListener(null);
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        LogUtil.d("onFocusChange ", "onFocusChange" + hasFocus);
        if (hasFocus) {
            // Focused: scale up to 1.28 over 200 ms and raise the type_icon shadow to 20. The else
            // branch returns to 1.0 and 0 over the same time.
            float scaleFactor = 1.28f;
            FileUtil.scaleView(view, scaleFactor, 200L);
            FileUtil.shadowView(
                    view.findViewById(R.id.type_icon), 20, 200L);
            // The selected state follows focus, so selector drawables in the card can change with
            // it.
            view.setSelected(true);
        } else {
            float scaleFactor = 1.0f;
            FileUtil.scaleView(view, scaleFactor, 200L);
            FileUtil.shadowView(view.findViewById(R.id.type_icon), 0, 200L);
            view.setSelected(false);
        }
        // The outside listener is called after this class's own animation and selection change.
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    /**
     * The constructor only looks up mImageView (R.id.type_icon). The other four fields stay null
     * unless a subclass fills them in.
     */
    protected class VH extends ViewHolder {
        public ImageView mImageView;
        public ImageView mType;
        public TextView mTextView;
        public FrameLayout mCardView;
        public TextView mTextInfo;

        public VH(View view) {
            super(view);
            mImageView = view.findViewById(R.id.type_icon);
        }
    }
}
