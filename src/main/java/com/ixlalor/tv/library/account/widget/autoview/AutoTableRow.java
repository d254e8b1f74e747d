/*
 * A TableRow that passes its minimum sizes through AutoFitHelper on every call, and its padding
 * and layout params on their first call only, before applying them. Counters remember whether
 * padding and layout params have had their one pass. Of the two constructors, only the one taking
 * an AttributeSet reads the auto-fit flag; the other keeps it at true.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoTableRow extends TableRow implements AutoFitView {
    private boolean autoFitEnabled = true;
    /**
     * Set to 1 by the first setPadding. A later call such as setPadding(4, 4, 4, 4) reaches the
     * base view as 4, 4, 4, 4.
     */
    private int paddingCount = 0;
    private int layoutCount = 0;

    public AutoTableRow(Context context) {
        super(context);
    }

    public AutoTableRow(Context context, AttributeSet attrs) {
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
            // What applyAutoFit returns is what gets passed to the base class.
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
        super.setMinimumWidth(AutoFitHelper.scaleViewDimension(this, minWidth));
    }
}
