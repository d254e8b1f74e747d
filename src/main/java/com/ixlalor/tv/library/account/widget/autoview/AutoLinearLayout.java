/*
 * A LinearLayout whose padding, layout params and minimum sizes are passed through AutoFitHelper
 * before the framework applies them. Padding and layout params convert only on their first call,
 * tracked by per-instance counters, and minimum sizes convert on every call. setAutoLayoutParams
 * converts params on demand and closes off conversion for plain setLayoutParams afterwards. The
 * autofit flag is read from XML by the attribute constructors and exposed through AutoFitView.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoLinearLayout extends LinearLayout implements AutoFitView {

    /**
     * True by default and left so for views built with only a Context, since that constructor
     * skips initAutoView.
     */
    private boolean enableAutoFit = true;
    /**
     * Only zero versus nonzero matters: once the first padding has been converted, later paddings
     * go through raw.
     */
    private int paddingCount = 0;
    private int layoutCount = 0;

    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoView(context, attrs);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAutoView(context, attrs);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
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
        // Left and right go through scaleViewDimension, top and bottom through scaleViewHeight.
        if(paddingCount == 0) {
            super.setPadding(AutoFitHelper.scaleViewDimension(this, left),
                    AutoFitHelper.scaleViewHeight(this, top),
                    AutoFitHelper.scaleViewDimension(this, right),
                    AutoFitHelper.scaleViewHeight(this, bottom));
            paddingCount ++;
        } else
            super.setPadding(left, top, right, bottom);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only the first params are converted; for instance, params fetched with getLayoutParams,
        // changed and set again are applied as given.
        if(layoutCount == 0) {
            super.setLayoutParams(AutoFitHelper.applyAutoFit(this, params));
            layoutCount++;
        } else
            super.setLayoutParams(params);
    }

    /**
     * 手动设置布局参数
     */
    public void setAutoLayoutParams(ViewGroup.LayoutParams params) {
        // Forces the counter to the converted state, so after this a plain setLayoutParams never
        // converts, whereas this method converts on each call.
        layoutCount = 1;
        super.setLayoutParams(AutoFitHelper.applyAutoFit(this, params));
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        // Each call converts its argument, so a value that has already been converted is converted
        // again.
        super.setMinimumHeight(AutoFitHelper.scaleViewHeight(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(AutoFitHelper.scaleViewDimension(this, minWidth));
    }

}
