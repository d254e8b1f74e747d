/*
 * A ProgressBar that passes padding, layout params and minimum sizes through AutoFitHelper before
 * the framework uses them. Per-instance counters make padding and layout params convert only on
 * their first call; minimum width and height convert on every call. The autofit flag is read from
 * XML attributes by the attribute constructors and reported through AutoFitView.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoProgressBar extends ProgressBar implements AutoFitView {

    /**
     * Keeps its default of true when the one-argument constructor is used, because that path skips
     * initAutoView.
     */
    private boolean enableAutoFit = true;
    /**
     * Moves from 0 to 1 on the first setPadding, after which paddings are applied raw.
     */
    private int paddingCount = 0;
    /**
     * Moves from 0 to 1 on the first setLayoutParams, after which params are passed through
     * unchanged.
     */
    private int layoutCount = 0;

    public AutoProgressBar(Context context) {
        super(context);
    }

    public AutoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoView(context, attrs);
    }

    public AutoProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAutoView(context, attrs);
    }

    public AutoProgressBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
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
        enableAutoFit = enabledAutoFit;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Left and right are converted with scaleViewDimension, top and bottom with
        // scaleViewHeight; a second setPadding(4, 4, 4, 4) is applied as 4s.
        if (paddingCount == 0) {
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
        // Only the first params pass through applyAutoFit, so params read back and reapplied are
        // not converted twice.
        if (layoutCount == 0) {
            super.setLayoutParams(AutoFitHelper.applyAutoFit(this, params));
            layoutCount++;
        } else
            super.setLayoutParams(params);
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        // No counter guards this, so each call converts its argument.
        super.setMinimumHeight(AutoFitHelper.scaleViewHeight(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(AutoFitHelper.scaleViewDimension(this, minWidth));
    }

}
