/*
 * An AppCompatImageButton that scales its padding, minimum sizes and layout params through
 * AutoFitHelper and forces FIT_XY scaling for its image. It has no text, so init only reads the
 * per-view auto-fit flag, and that happens only in the constructors given an AttributeSet. Padding
 * and layout params are scaled only on the first call to their setters, and later calls pass
 * through unchanged.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoCompatImageButton extends AppCompatImageButton implements AutoFitView {
    /**
     * Set from XML attributes in init; no override in this class reads it.
     */
    private boolean enabledAutoFit = true;
    /**
     * Only the setPadding call made while this is 0 is scaled; every later call is applied as
     * given.
     */
    private int paddingApplied = 0;
    private int layoutParamsApplied = 0;

    public AutoCompatImageButton(Context context) {
        super(context);
    }

    public AutoCompatImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoCompatImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Unlike the text views, nothing is rescaled here, and inflated padding is not re-applied
        // either.
        this.enabledAutoFit = AutoFitHelper.readEnableAutoFit(context, attrs);
    }

    @Override
    public boolean getEnabledAutoFit() {
        return this.enabledAutoFit;
    }

    @Override
    public void setEnabledAutoFit(boolean enabledAutoFit) {
        this.enabledAutoFit = enabledAutoFit;
    }

    /**
     * 忽略傳入的值，始終設置為FIT_XY。
     * @param scaleType The desired scaling mode.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if(paddingApplied == 0) {
            // Left and right use scaleViewDimension, top and bottom scaleViewHeight.
            super.setPadding(AutoFitHelper.scaleViewDimension(this, left),
                    AutoFitHelper.scaleViewHeight(this, top),
                    AutoFitHelper.scaleViewDimension(this, right),
                    AutoFitHelper.scaleViewHeight(this, bottom));
            paddingApplied++;
        }else{
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if(layoutParamsApplied == 0) {
            // Only the first params go through applyAutoFit, so params read back and set again are
            // not scaled twice.
            super.setLayoutParams(AutoFitHelper.applyAutoFit(this, layoutParams));
            layoutParamsApplied++;
        }else{
            super.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setMinimumHeight(int minHeight){
        super.setMinimumHeight(AutoFitHelper.scaleViewHeight(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth){
        // Width is scaled by scaleViewDimension, while height uses scaleViewHeight.
        super.setMinimumWidth(AutoFitHelper.scaleViewDimension(this, minWidth));
    }
}
