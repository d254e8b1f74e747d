/*
 * A TabHost that routes its minimum sizes, its first padding and its first layout params through
 * AutoFitHelper before the base class applies them. Two counters let padding and layout params
 * pass through the helper once each. setAutoLayoutParams runs params through the helper regardless
 * and sets the layout counter, so the plain setter then applies later params unchanged. The three
 * constructors taking an AttributeSet read the auto-fit flag from it; the context-only constructor
 * leaves it true.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoTabHost extends TabHost implements AutoFitView {
    private boolean autoFitEnabled = true;
    private int paddingCount = 0;
    /**
     * Set to 1 either by the first setLayoutParams or by setAutoLayoutParams. Either way, later
     * setLayoutParams calls no longer use the helper.
     */
    private int layoutCount = 0;

    public AutoTabHost(Context context) {
        super(context);
    }

    public AutoTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoTabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public AutoTabHost(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        autoFitEnabled = AutoFitHelper.readEnableAutoFit(context, attrs);
    }

    @Override
    public boolean getEnabledAutoFit() {
        return autoFitEnabled;
    }

    @Override
    public void setEnabledAutoFit(boolean enabled) {
        autoFitEnabled = enabled;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Only the first padding set is scaled
        if (paddingCount == 0) {
            super.setPadding(AutoFitHelper.scaleViewDimension(this, left), AutoFitHelper.scaleViewHeight(this, top),
                    AutoFitHelper.scaleViewDimension(this, right), AutoFitHelper.scaleViewHeight(this, bottom));
            paddingCount++;
        } else {
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        if (layoutCount == 0) {
            super.setLayoutParams(AutoFitHelper.applyAutoFit(this, params));
            layoutCount++;
        } else {
            super.setLayoutParams(params);
        }
    }

    /**
     * Scales the given layout params and marks them as already set, so later
     * calls to {@link #setLayoutParams} pass params through unscaled.
     *
     * @param params the layout params to scale and apply
     */
    public void setAutoLayoutParams(android.view.ViewGroup.LayoutParams params) {
        // The counter is set here and never checked on this path. Unlike setLayoutParams, this
        // path therefore goes through applyAutoFit every time it is called, even after earlier
        // params were set.
        layoutCount = 1;
        super.setLayoutParams(AutoFitHelper.applyAutoFit(this, params));
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(AutoFitHelper.scaleViewHeight(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(AutoFitHelper.scaleViewDimension(this, minWidth));
    }
}
