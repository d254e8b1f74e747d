/*
 * A SeekBar that routes its minimum width and height through AutoFitHelper on every call, and its
 * padding and layout params on the first call only, before the base class applies them. Two
 * counters record whether padding and layout params have already been through the helper. The
 * auto-fit flag comes from XML attributes in the two attribute constructors and defaults to true
 * otherwise; it is exposed through the AutoFitView getter and setter.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoSeekBar extends SeekBar implements AutoFitView {
    private boolean autoFitEnabled = true;
    private int paddingCount = 0;
    private int layoutCount = 0;

    public AutoSeekBar(Context context) {
        super(context);
    }

    public AutoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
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
            super.setPadding(AutoFitHelper.scaleViewDimension(this, left), AutoFitHelper.scaleViewHeight(this, top),
                    AutoFitHelper.scaleViewDimension(this, right), AutoFitHelper.scaleViewHeight(this, bottom));
            paddingCount++;
        } else {
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        // Only the first params object goes through applyAutoFit. If the params are replaced
        // later, the new values are kept as given.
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
        // Width goes through scaleViewDimension, while setMinimumHeight uses scaleViewHeight.
        super.setMinimumWidth(AutoFitHelper.scaleViewDimension(this, minWidth));
    }
}
