/*
 * Image view whose padding, layout params and minimum sizes pass through AutoFitHelper's scaling
 * before reaching the platform view. Padding and layout params are scaled only on the first set,
 * tracked by two counters, so later sets, such as values read back from the view and applied
 * again, go through unscaled. Minimum sizes are scaled on every call. The enableAutoFit flag is
 * read from the XML attributes by AutoFitHelper and exposed through the AutoFitView interface.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

/**
 * Image view that scales its first padding, its first layout params and its minimum sizes.
 */
public class AutoImageView extends ImageView implements AutoFitView {

    private boolean enableAutoFit = true;
    private int paddingCount = 0;
    private int layoutCount = 0;

    /**
     * This constructor reads no attributes, so enableAutoFit stays true.
     */
    public AutoImageView(Context context) {
        super(context);
    }

    public AutoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoView(context, attrs);
    }

    public AutoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAutoView(context, attrs);
    }

    private void initAutoView(Context context, AttributeSet attrs) {
        enableAutoFit = AutoFitHelper.readEnableAutoFit(context, attrs);
    }

    @Override
    public boolean getEnabledAutoFit() {
        return enableAutoFit;
    }

    @Override
    public void setEnabledAutoFit(boolean enabledAutoFit) {
        this.enableAutoFit = enabledAutoFit;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (paddingCount == 0) {
            // Left and right use scaleViewDimension, while top and bottom use scaleViewHeight.
            super.setPadding(AutoFitHelper.scaleViewDimension(this, left),
                    AutoFitHelper.scaleViewHeight(this, top),
                    AutoFitHelper.scaleViewDimension(this, right),
                    AutoFitHelper.scaleViewHeight(this, bottom));
            paddingCount++;
        } else
            super.setPadding(left, top, right, bottom);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (layoutCount == 0) {
            // The helper's return value, not params itself, is what gets installed.
            super.setLayoutParams(AutoFitHelper.applyAutoFit(this, params));
            layoutCount++;
        } else
            super.setLayoutParams(params);
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        // Min sizes have no counter, so setting the same value twice scales it each time from the
        // raw input, not from the scaled result.
        super.setMinimumHeight(AutoFitHelper.scaleViewHeight(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(AutoFitHelper.scaleViewDimension(this, minWidth));
    }
}
