/*
 * A TextClock that runs its text size, compound drawable padding, minimum sizes, first padding and
 * first layout params through AutoFitHelper before the base class applies them. The XML
 * constructors read the auto-fit flag and then re-apply the current text size, so a size from
 * attributes also passes through the helper. The typeface and text choices depend on the static
 * AutoFitHelper.autoFitEnabled rather than this view's own flag. When that static flag is set,
 * non-empty text goes through ChineseConverter.toTraditional; when it is clear, a typeface from
 * AutoFitHelper, if there is one, replaces the requested one.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextClock;

import app.convert.ChineseConverter;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoTextClock extends TextClock implements AutoFitView {
    private boolean autoFitEnabled = true;
    private int paddingCount = 0;
    private int layoutCount = 0;

    public AutoTextClock(Context context) {
        super(context);
    }

    public AutoTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoTextClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public AutoTextClock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        autoFitEnabled = AutoFitHelper.readEnableAutoFit(context, attrs);
        // getTextSize returns pixels, and the one-argument override applies its result in pixels,
        // so the unit stays consistent. The fraction is dropped first, so 21.5 becomes 21.
        setTextSize(getTextSize());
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
    public void setTextSize(float textSize) {
        // Width-based scaling is applied on every call, and the result is applied as pixels.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoFitHelper.scaleViewWidth(this, (int) textSize));
    }

    // Scaled like the one-argument overload, then applied in the given unit
    @Override
    public void setTextSize(int unit, float size) {
        // The size is truncated to an int before it reaches the helper, so 14.6 in any unit goes
        // in as 14.
        super.setTextSize(unit, AutoFitHelper.scaleViewWidth(this, (int) size));
    }

    @Override
    public void setCompoundDrawablePadding(int padding) {
        super.setCompoundDrawablePadding(AutoFitHelper.scaleViewWidth(this, padding));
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

    @Override
    public void setTypeface(Typeface tf) {
        Typeface typeface = AutoFitHelper.getTypeface(getContext().getApplicationContext());
        // The incoming typeface is ignored only when the static flag is false and the helper
        // returns a typeface; otherwise tf is applied as given.
        if (!AutoFitHelper.autoFitEnabled && typeface != null) {
            super.setTypeface(typeface);
        } else {
            super.setTypeface(tf);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text skips conversion and is passed through unchanged.
        if (AutoFitHelper.autoFitEnabled && text != null && text.length() > 0) {
            super.setText(ChineseConverter.toTraditional(text.toString()), type);
        } else {
            super.setText(text, type);
        }
    }
}
