/*
 * An expandable list that sends its padding, divider height, minimum size and first layout params
 * through AutoFitHelper scaling before they reach the framework. Every constructor that takes
 * attributes, including the four-argument one, reads the per-view auto-fit flag, while the
 * one-argument constructor keeps its default of true. Padding and layout params are scaled once
 * each, tracked by counters. Divider height and minimum sizes are scaled on every call.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;

public class AutoExpandableListView extends ExpandableListView implements AutoFitView {
    /**
     * Whether renders the view automatically.
     */
    private boolean enabledAutoFit = true;

    /**
     * Counts scaled setPadding calls; once nonzero, padding passes through unscaled. Field
     * initializers run after the super constructor, so any count taken while the superclass was
     * built is reset to zero.
     */
    private int paddingCount = 0;
    private int layoutCount = 0;

    public AutoExpandableListView(Context context) {
        super(context);
    }

    public AutoExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoFit(context, attrs);
    }

    public AutoExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAutoFit(context, attrs);
    }

    public AutoExpandableListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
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
        // Only the first params go through applyAutoFit; later ones are applied unchanged, so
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
    public void setDividerHeight(int height) {
        // Scaled on every call, so a height read back from the list and set again is scaled a
        // second time.
        height = AutoFitHelper.scaleViewHeight(this, height);
        super.setDividerHeight(height);
    }


    @Override
    public void setMinimumHeight(int minHeight) {
        minHeight = AutoFitHelper.scaleViewHeight(this, minHeight);
        super.setMinimumHeight(minHeight);
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        // Minimum width uses scaleViewDimension, the same helper as horizontal padding.
        minWidth = AutoFitHelper.scaleViewDimension(this, minWidth);
        super.setMinimumWidth(minWidth);
    }

}
