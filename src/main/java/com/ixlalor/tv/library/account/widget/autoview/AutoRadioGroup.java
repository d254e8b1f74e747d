/*
 * A RadioGroup that passes padding, layout params and minimum sizes through AutoFitHelper before
 * applying them. Padding and layout params convert only on their first call, tracked by two
 * per-instance counters; minimum width and height convert on every call. Both constructors match
 * the framework's RadioGroup; only the attribute one reads the autofit flag from XML, which is
 * then exposed through AutoFitView.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoRadioGroup extends RadioGroup implements AutoFitView {

    /**
     * Remains true when the view is built from code with only a Context.
     */
    private boolean enableAutoFit = true;
    /**
     * Set to 1 by the first setPadding; later paddings are applied unconverted.
     */
    private int paddingCount = 0;
    private int layoutCount = 0;

    public AutoRadioGroup(Context context) {
        super(context);
    }

    public AutoRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        // Left and right use scaleViewDimension, top and bottom scaleViewHeight.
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
        // Converts the first params only, so params read back and set again are not converted a
        // second time.
        if (layoutCount == 0) {
            super.setLayoutParams(AutoFitHelper.applyAutoFit(this, params));
            layoutCount++;
        } else
            super.setLayoutParams(params);
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        // No counter here: each call converts its argument.
        super.setMinimumHeight(AutoFitHelper.scaleViewHeight(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(AutoFitHelper.scaleViewDimension(this, minWidth));
    }

}
