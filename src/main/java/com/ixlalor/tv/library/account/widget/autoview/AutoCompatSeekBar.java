/*
 * A seek bar that sends its padding, minimum size and first layout params through AutoFitHelper
 * scaling. Horizontal values use scaleViewDimension and vertical ones use scaleViewHeight. The
 * constructors that take attributes read the per-view auto-fit flag, and the one-argument
 * constructor leaves it true. Padding and layout params are scaled once each, tracked by counters.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;

public class AutoCompatSeekBar extends AppCompatSeekBar implements AutoFitView {
    /**
     * Whether renders the view automatically.
     */
    private boolean enabledAutoFit = true;

    /**
     * Counts scaled setPadding calls; after the first, values pass through unscaled. Field
     * initializers run after the super constructor, so any count from superclass construction is
     * reset.
     */
    private int paddingCount = 0;
    private int layoutCount = 0;

    public AutoCompatSeekBar(Context context) {
        super(context);
    }

    public AutoCompatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoFit(context, attrs);
    }

    public AutoCompatSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAutoFit(context, attrs);
    }


    private void initAutoFit(Context ctx, AttributeSet attrs) {
        enabledAutoFit = AutoFitHelper.readEnableAutoFit(ctx, attrs);
    }

    @Override
    public boolean getEnabledAutoFit() {
        return enabledAutoFit;
    }

    @Override
    public void setEnabledAutoFit(boolean enabled) {
        enabledAutoFit = enabled;
    }

    @Override
    public void setPadding(int start, int top, int end, int bottom) {
        if (0 == paddingCount) {
            start = AutoFitHelper.scaleViewDimension(this, start);
            end = AutoFitHelper.scaleViewDimension(this, end);
            top = AutoFitHelper.scaleViewHeight(this, top);
            bottom = AutoFitHelper.scaleViewHeight(this, bottom);

            super.setPadding(start, top, end, bottom);
            paddingCount++;
        } else {
            super.setPadding(start, top, end, bottom);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only the first params go through applyAutoFit; later ones are applied unchanged.
        if (0 == layoutCount) {
            params = AutoFitHelper.applyAutoFit(this, params);
            super.setLayoutParams(params);
            layoutCount++;
        } else {
            super.setLayoutParams(params);
        }
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        // Scaled on every call, unlike padding and layout params, so a value read back from the
        // view and set again is scaled twice.
        minHeight = AutoFitHelper.scaleViewHeight(this, minHeight);
        super.setMinimumHeight(minHeight);
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        minWidth = AutoFitHelper.scaleViewDimension(this, minWidth);
        super.setMinimumWidth(minWidth);
    }

}
