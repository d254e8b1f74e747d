/*
 * A Button that scales its text size, padding, minimum sizes and layout params through
 * AutoFitHelper, and rewrites its text before display. Constructors that take an AttributeSet read
 * the per-view auto-fit flag and push the inflated text size back through the scaling setTextSize;
 * the one-argument constructor skips both. Padding and layout params are scaled only on the first
 * call to their setters, and later calls pass through unchanged.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;

import app.convert.ChineseConverter;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoButton extends Button implements AutoFitView {

    /**
     * Set from the XML attributes in init; no override in this class reads it directly.
     */
    private boolean enabledAutoFit =  true;
    /**
     * Stays 0 until the first setPadding call has been scaled, so only that call goes through
     * AutoFitHelper.
     */
    private int paddingApplied = 0;
    private int layoutParamsApplied = 0;

    public AutoButton(Context context) {
        super(context);
    }

    public AutoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        this.enabledAutoFit = AutoFitHelper.readEnableAutoFit(context, attrs);
        // Feeds the inflated pixel size through the scaling overload so XML text sizes are scaled
        // like sizes set in code; the int cast drops the fraction, so 20.5 px is scaled as 20.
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
    public void setPadding(int left, int top, int right, int bottom) {
        if(paddingApplied == 0) {
            // Horizontal padding uses scaleViewDimension while vertical padding uses
            // scaleViewHeight.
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
    public void setCompoundDrawablePadding(int pad) {
        super.setCompoundDrawablePadding(AutoFitHelper.scaleViewWidth(this, pad));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Only the first params go through applyAutoFit; later ones, such as params read back with
        // getLayoutParams and set again, are used as given, so they are not scaled twice.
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
        super.setMinimumWidth(AutoFitHelper.scaleViewWidth(this, minWidth));
    }

    @Override
    public void setTypeface(Typeface tf) {
        Typeface typeface = AutoFitHelper.getTypeface(getContext().getApplicationContext());
        // The helper's typeface replaces tf only when auto-fit is globally off and the helper
        // returns one; otherwise tf is kept.
        if(!AutoFitHelper.autoFitEnabled && typeface != null){
            super.setTypeface(typeface);
        }else{
            super.setTypeface(tf);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Tests the static AutoFitHelper.autoFitEnabled, not this view's enabledAutoFit; while it
        // is on, non-empty text is converted to traditional characters and the hyphen spacing
        // below is skipped.
        if (AutoFitHelper.autoFitEnabled && text != null && (text.length() > 0)) {
            super.setText(ChineseConverter.toTraditional(text.toString()), type);
        } else {
            // Each hyphen gets a trailing space, so "ab-cd" becomes "ab- cd". Setting that text
            // again leaves it as it is.
            if (!TextUtils.isEmpty(text) && text.toString().contains("-")) {
                super.setText(text.toString().replaceAll("-(?! )" ,"- "), type);
            } else {
                super.setText(text, type); //原方法
            }
        }
    }
}
