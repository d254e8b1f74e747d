/*
 * A RatingBar whose sizes, set in code or from layout attributes, are routed through AutoFitHelper
 * before they reach the base view. Padding and layout params go through the helper only on their
 * first call, tracked by two counters. Minimum width and height go through it on every call. The
 * XML constructors read the auto-fit flag from the attributes; the context-only constructor keeps
 * the default of true.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoRatingBar extends RatingBar implements AutoFitView {
    private boolean autoFitEnabled = true;
    /**
     * Starts at 0 and becomes 1 after the first setPadding. It never goes past 1, because only the
     * first branch increments it.
     */
    private int paddingCount = 0;
    private int layoutCount = 0;

    public AutoRatingBar(Context context) {
        super(context);
    }

    public AutoRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
            // Horizontal edges use scaleViewWidth and vertical edges use scaleViewHeight. A second
            // call such as setPadding(8, 8, 8, 8) reaches the base view as 8, 8, 8, 8.
            super.setPadding(AutoFitHelper.scaleViewWidth(this, left), AutoFitHelper.scaleViewHeight(this, top),
                    AutoFitHelper.scaleViewWidth(this, right), AutoFitHelper.scaleViewHeight(this, bottom));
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

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(AutoFitHelper.scaleViewHeight(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(AutoFitHelper.scaleViewWidth(this, minWidth));
    }
}
