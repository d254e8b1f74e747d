/*
 * An ImageButton that passes padding, layout params and minimum sizes through AutoFitHelper and
 * always draws its image with FIT_XY. Padding and layout params are converted only on their first
 * call, tracked by two counters, while minimum sizes are converted on every call. The autofit flag
 * is read from XML attributes by the attribute constructors and exposed through AutoFitView.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoImageButton extends ImageButton implements AutoFitView {

    /**
     * Keeps its default of true when only a Context is given, because that constructor does not
     * call initAutoView.
     */
    private boolean enableAutoFit = true;
    /**
     * Goes to 1 after the first setPadding, after which paddings are applied unconverted.
     */
    private int paddingCount = 0;
    private int layoutCount = 0;

    public AutoImageButton(Context context) {
        super(context);
    }

    public AutoImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoView(context, attrs);
    }

    public AutoImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        this.enableAutoFit = enabledAutoFit;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The requested type is ignored: any call, including one made with the scale type from
        // XML, ends up as FIT_XY.
        super.setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Horizontal sides use scaleViewDimension and vertical sides scaleViewHeight; later calls
        // skip conversion entirely.
        if(paddingCount == 0) {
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
        // Converts the first params only; a later setLayoutParams passes its params on unchanged.
        if(layoutCount == 0) {
            super.setLayoutParams(AutoFitHelper.applyAutoFit(this, params));
            layoutCount++;
        } else
            super.setLayoutParams(params);
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        // No counter guards this, so every call converts the value it receives.
        super.setMinimumHeight(AutoFitHelper.scaleViewHeight(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(AutoFitHelper.scaleViewDimension(this, minWidth));
    }

}
