/*
 * A rating bar that sends its padding, minimum size and first layout params through AutoFitHelper
 * scaling. Unlike the text-based widgets, it has no text, typeface or text size overrides.
 * Horizontal values go through scaleViewWidth and vertical ones through scaleViewHeight. The
 * constructors that take attributes read the per-view auto-fit flag, and the one-argument
 * constructor leaves it at its default of true.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;

public class AutoCompatRatingBar extends AppCompatRatingBar implements AutoFitView {
    /**
     * Whether renders the view automatically.
     */
    private boolean enabledAutoFit = true;

    /**
     * Counts scaled setPadding calls; after the first, values are applied unscaled. Because field
     * initializers run after the super constructor, this starts at zero once the superclass is
     * built.
     */
    private int paddingCount = 0;
    private int layoutCount = 0;

    public AutoCompatRatingBar(Context context) {
        super(context);
    }

    public AutoCompatRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoFit(context, attrs);
    }

    public AutoCompatRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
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
            start = AutoFitHelper.scaleViewWidth(this, start);
            end = AutoFitHelper.scaleViewWidth(this, end);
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
        // Only the first params are scaled by applyAutoFit; later ones are applied as given, so
        // scaling never compounds.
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
        // Minimum sizes are scaled on every call, unlike padding, so passing back a value read
        // from the view scales it again.
        minHeight = AutoFitHelper.scaleViewHeight(this, minHeight);
        super.setMinimumHeight(minHeight);
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        minWidth = AutoFitHelper.scaleViewWidth(this, minWidth);
        super.setMinimumWidth(minWidth);
    }

}
