/*
 * A TextView that runs its text size, line spacing, compound drawable padding, minimum sizes,
 * maximum width, first padding and first layout params through AutoFitHelper before the base class
 * applies them. After the XML constructors read the auto-fit flag, they re-apply the current text
 * size and padding. This way, values from attributes pass through the helper, and the single
 * padding pass is used up there. The static AutoFitHelper.autoFitEnabled, not this view's own
 * flag, decides two things: whether a typeface from the helper replaces the requested one, and
 * whether text is converted with ChineseConverter.toTraditional.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.convert.ChineseConverter;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoTextView extends TextView implements AutoFitView {
    private boolean autoFitEnabled = true;
    private int paddingCount = 0;
    private int layoutCount = 0;
    /**
     * Set only by disableTextTransform. Once it is true, setText never converts and always takes
     * the dash-spacing branch.
     */
    private boolean textTransformDisabled = false;

    public AutoTextView(Context context) {
        super(context);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        autoFitEnabled = AutoFitHelper.readEnableAutoFit(context, attrs);
        setTextSize(getTextSize());
        // This uses up the single helper pass for padding, so a later setPadding from code applies
        // its values unchanged.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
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
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoFitHelper.scaleViewWidth(this, (int) textSize));
    }

    // Scaled like the one-argument overload, then applied in the given unit
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, AutoFitHelper.scaleViewWidth(this, (int) size));
    }

    @Override
    public void setCompoundDrawablePadding(int padding) {
        super.setCompoundDrawablePadding(AutoFitHelper.scaleViewWidth(this, padding));
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Only the extra spacing is converted, after truncation to int, using the context rather
        // than the view; the multiplier is applied as given.
        super.setLineSpacing(AutoFitHelper.scaleHeightDimension(getContext(), (int) add), mult);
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
    public void setMaxWidth(int maxWidth) {
        // -1 and Integer.MAX_VALUE are passed through untouched, so the helper never alters these
        // two values.
        if (maxWidth == -1 || maxWidth == Integer.MAX_VALUE) {
            super.setMaxWidth(maxWidth);
        } else {
            super.setMaxWidth(AutoFitHelper.scaleDimensionIf(getContext(), maxWidth, true));
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        Typeface typeface = AutoFitHelper.getTypeface(getContext().getApplicationContext());
        if (!AutoFitHelper.autoFitEnabled && typeface != null) {
            super.setTypeface(typeface);
        } else {
            super.setTypeface(tf);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!textTransformDisabled && AutoFitHelper.autoFitEnabled && text != null && text.length() > 0) {
            super.setText(ChineseConverter.toTraditional(text.toString()), type);
        } else {
            // A space after each dash lets long text wrap there
            super.setText(!TextUtils.isEmpty(text) && text.toString().contains("-") ? text.toString().replaceAll("-(?! )", "- ") : text, type);
        }
    }

    /**
     * Nothing in the class sets the flag back to false, so the change lasts for the life of the
     * view.
     */
    public void disableTextTransform() {
        this.textTransformDisabled = true;
    }
}
