/*
 * A CheckBox that sends its text size, padding, minimum sizes and layout params through
 * AutoFitHelper, and converts its label to traditional characters when auto-fit is globally on.
 * Only the constructors that take an AttributeSet read the per-view flag and rescale the inflated
 * text size. Padding and layout params are scaled only on their first setter call, and later
 * values are applied as given.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.convert.ChineseConverter;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoCheckBox extends CheckBox implements AutoFitView{


    /**
     * Set from XML attributes in init; none of the overrides here read it.
     */
    private boolean enabledAutoFit =  true;
    /**
     * Zero until the first setPadding call has been scaled; every later call skips scaling.
     */
    private int paddingApplied = 0;
    private int layoutParamsApplied = 0;

    public AutoCheckBox(Context context) {
        super(context);
    }

    public AutoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.enabledAutoFit = AutoFitHelper.readEnableAutoFit(context, attrs);
        // getTextSize is in pixels, so routing it through the one-argument setTextSize scales the
        // inflated size once, with the fraction dropped by the int cast.
        this.setTextSize(getTextSize());
    }
    @Override
    public boolean getEnabledAutoFit() {
        return this.enabledAutoFit;
    }

    @Override
    public void setEnabledAutoFit(boolean enabledAutoFit) {
        this.enabledAutoFit = enabledAutoFit;
    }


    @Override
    public void setTextSize(float sizePx) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoFitHelper.scaleViewWidth(this, (int)sizePx));
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Scaled like the one-argument overload, then applied in the given unit.
        super.setTextSize(unit, AutoFitHelper.scaleViewWidth(this, (int) size));
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        super.setCompoundDrawablePadding(AutoFitHelper.scaleViewWidth(this, pad));
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if(paddingApplied == 0) {
            // Left and right use scaleViewDimension, top and bottom scaleViewHeight.
            super.setPadding(AutoFitHelper.scaleViewDimension(this, left),
                    AutoFitHelper.scaleViewHeight(this, top),
                    AutoFitHelper.scaleViewDimension(this, right),
                    AutoFitHelper.scaleViewHeight(this, bottom));
            paddingApplied++;
        }else{
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // The first params go through applyAutoFit; re-setting params that were already scaled
        // later leaves them unchanged instead of scaling them again.
        if(layoutParamsApplied == 0) {
            super.setLayoutParams(AutoFitHelper.applyAutoFit(this, layoutParams));
            layoutParamsApplied++;
        }else{
            super.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setMinimumHeight(int minHeight){
        super.setMinimumHeight(AutoFitHelper.scaleViewHeight(this, minHeight));
    }

    @Override
    public void setMinimumWidth(int minWidth){
        // Uses scaleViewDimension, unlike setMinimumHeight, which scales by height.
        super.setMinimumWidth(AutoFitHelper.scaleViewDimension(this, minWidth));
    }


    @Override
    public void setTypeface(Typeface tf) {
        Typeface typeface = AutoFitHelper.getTypeface(getContext().getApplicationContext());
        // Uses the helper's typeface only when auto-fit is globally off and one is available.
        if(!AutoFitHelper.autoFitEnabled && typeface != null){
            super.setTypeface(typeface);
        }else{
            super.setTypeface(tf);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Keys off the global AutoFitHelper.autoFitEnabled rather than enabledAutoFit; null or
        // empty text always goes straight to the base method.
        if (AutoFitHelper.autoFitEnabled && text != null && (text.length() > 0)) {
            super.setText(ChineseConverter.toTraditional(text.toString()), type);
        } else {
            super.setText(text, type); //原方法
        }
    }



}
