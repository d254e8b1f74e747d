/*
 * A RadioButton that passes text size, padding, layout params and minimum sizes through
 * AutoFitHelper, and may swap its typeface and text. Text size converts on every call and is
 * applied in pixels, while padding and layout params convert only once, tracked by counters.
 * setTypeface and setText branch on the shared static AutoFitHelper.autoFitEnabled flag rather
 * than on this view's own flag. Only the attribute constructors read that own flag from XML and
 * resize the inflated text.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RadioButton;

import app.convert.ChineseConverter;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoRadioButton extends RadioButton implements AutoFitView {

    /**
     * Only stored and returned here; text, typeface and sizing decisions in this class do not read
     * it.
     */
    private boolean enableAutoFit = true;
    private int paddingCount = 0;
    private int layoutCount = 0;

    public AutoRadioButton(Context context) {
        super(context);
    }

    public AutoRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoView(context, attrs);
    }

    public AutoRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAutoView(context, attrs);
    }

    private void initAutoView(Context context, AttributeSet attrs) {
        // Must come after super has read the XML text size, so that getTextSize returns the
        // inflated value to be converted.
        enableAutoFit = AutoFitHelper.readEnableAutoFit(context, attrs);
        // getTextSize returns pixels, and these are scaled once more through setTextSize.
        setTextSize(getTextSize());
    }

    @Override
    public boolean getEnabledAutoFit() {
        return enableAutoFit;
    }

    @Override
    public void setEnabledAutoFit(boolean enabledAutoFit) {
        enableAutoFit = enabledAutoFit;
    }

    @Override
    public void setTextSize(float size) {
        // The fraction is dropped before conversion, so 15.7 is treated as 15. Calling super's
        // two-argument form applies the result as pixels directly and does not re-enter the
        // override below, so the value is converted only once.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoFitHelper.scaleViewWidth(this, (int) size));
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The number is scaled like the one-argument case and applied in the given unit.
        super.setTextSize(unit, AutoFitHelper.scaleViewWidth(this, (int) size));
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Horizontal sides use scaleViewDimension and vertical sides scaleViewHeight; only the
        // first call converts.
        if (paddingCount == 0) {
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
        // Only the first params are converted; later params are applied as given.
        if (layoutCount == 0) {
            super.setLayoutParams(AutoFitHelper.applyAutoFit(this, params));
            layoutCount++;
        } else
            super.setLayoutParams(params);
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        // Converted on every call, unlike padding and layout params.
        super.setMinimumHeight(AutoFitHelper.scaleViewHeight(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        super.setMinimumWidth(AutoFitHelper.scaleViewDimension(this, minWidth));
    }

    @Override
    public void setTypeface(Typeface tf) {
        Typeface autoTypeface = AutoFitHelper.getTypeface(getContext().getApplicationContext());
        // The helper's typeface replaces the requested one only when the shared flag is false and
        // the helper returns a non-null typeface; otherwise the requested one is used.
        if(!AutoFitHelper.autoFitEnabled && autoTypeface != null)
            super.setTypeface(autoTypeface);
        else
            super.setTypeface(tf);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text skips conversion; non-empty text is converted via toString, so any
        // spans it carried are not kept.
        if(AutoFitHelper.autoFitEnabled && text != null && text.length() > 0)
            super.setText(ChineseConverter.toTraditional(text.toString()), type);
        else
            super.setText(text, type);
    }

}
