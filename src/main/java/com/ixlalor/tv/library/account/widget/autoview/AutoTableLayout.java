/*
 * A TableLayout whose minimum sizes, first padding and first layout params pass through
 * AutoFitHelper before reaching the base class. Padding and layout params each get one pass
 * through the helper, guarded by counters; later values are applied unchanged. setAutoLayoutParams
 * sends params through the helper on any call and marks layout params as done. Of the two
 * constructors, only the one taking an AttributeSet reads the auto-fit flag; otherwise the flag
 * stays true.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoTableLayout extends TableLayout implements AutoFitView {
    private boolean autoFitEnabled = true;
    private int paddingCount = 0;
    /**
     * Is 0 until setLayoutParams or setAutoLayoutParams runs, then stays 1.
     */
    private int layoutCount = 0;

    public AutoTableLayout(Context context) {
        super(context);
    }

    public AutoTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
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
            // Left and right use scaleViewDimension, and top and bottom use scaleViewHeight.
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
        // Assigning 1 instead of incrementing keeps the value at 1 on repeat calls. The helper
        // call below runs whatever the counter held.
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
