/*
 * A compound button that scales its text size, drawable padding, line spacing, minimum size,
 * padding and first layout params through AutoFitHelper. Its getTextSize override divides the
 * framework size by the width scale, so readers see a value in the unscaled base. The constructors
 * that take attributes read the per-view flag and re-apply the text size through that base. The
 * one-argument constructor does neither. The text and typeface follow the helper's static
 * autoFitEnabled flag in opposite ways: text is converted when the flag is on, and the typeface is
 * replaced when it is off.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.convert.ChineseConverter;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;

public class AutoCompoundButton extends CompoundButton implements AutoFitView {
    /**
     * Whether renders the view automatically.
     */
    private boolean enabledAutoFit = true;

    /**
     * Counts scaled setPadding calls; after the first, padding passes through unscaled. The
     * initializer runs after the super constructor, so any earlier count is reset.
     */
    private int paddingCount = 0;
    private int layoutCount = 0;

    public AutoCompoundButton(Context context) {
        super(context);
    }

    public AutoCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoFit(context, attrs);
    }

    public AutoCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAutoFit(context, attrs);
    }


    private void initAutoFit(Context ctx, AttributeSet attrs) {
        enabledAutoFit = AutoFitHelper.readEnableAutoFit(ctx, attrs);
        // getTextSize below returns the unscaled size, so this scales from that base.
        setTextSize(getTextSize());
    }

    @Override
    public void setEnabledAutoFit(boolean enabledAutoFit) {
        this.enabledAutoFit = enabledAutoFit;
    }

    @Override
    public boolean getEnabledAutoFit() {
        return enabledAutoFit;
    }


    @Override
    public void setTextSize(float size) {
        // Uses scaleTextSize, unlike the siblings. The result is applied as pixels.
        size = AutoFitHelper.scaleTextSize(this, size);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public float getTextSize() {
        // The framework pixel size is divided by the width scale, so 30 px with a scale of 1.5
        // reads as 20. If the scale is 0, the float division gives infinity or NaN rather than
        // throwing.
        float res = super.getTextSize();
        float scale = AutoFitHelper.getWidthScale(getContext());
        return res / scale;
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Scaled like the one-argument overload, then applied in the given unit.
        super.setTextSize(unit, AutoFitHelper.scaleTextSize(this, size));
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        // Scaled on every call, so a value read back from the view and set again is scaled a
        // second time.
        pad = AutoFitHelper.scaleViewWidth(this, pad);
        super.setCompoundDrawablePadding(pad);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // The fraction of add is dropped before scaling, so 2.7 is scaled as 2.
        add = AutoFitHelper.scaleHeightDimension(getContext(), (int) add);
        super.setLineSpacing(add, mult);
    }


    @Override
    public void setMinimumHeight(int minHeight) {
        minHeight = AutoFitHelper.scaleViewHeight(this, minHeight);
        super.setMinimumHeight(minHeight);
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        // Minimum width uses scaleViewWidth here, while horizontal padding uses
        // scaleViewDimension.
        minWidth = AutoFitHelper.scaleViewWidth(this, minWidth);
        super.setMinimumWidth(minWidth);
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
        if (0 == layoutCount) {
            // Only the first params go through applyAutoFit; later ones are applied unchanged.
            params = AutoFitHelper.applyAutoFit(this, params);
            super.setLayoutParams(params);
            layoutCount++;
        } else {
            super.setLayoutParams(params);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        Typeface fontFace = AutoFitHelper.getTypeface(getContext().getApplicationContext());
        // The helper's typeface replaces tf only when the static flag is false and the helper
        // returns a font.
        if (AutoFitHelper.autoFitEnabled || fontFace == null)
            super.setTypeface(tf);
        else
            super.setTypeface(fontFace);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // This tests the static helper flag, not the per-view field. Null and empty text skip
        // ChineseConverter.toTraditional.
        if (!AutoFitHelper.autoFitEnabled) {
            super.setText(text, type);
            return;
        }

        if (text != null && text.length() > 0) {
            text = ChineseConverter.toTraditional(text.toString());
            super.setText(text, type);
        } else {
            super.setText(text, type);
        }
    }

}
