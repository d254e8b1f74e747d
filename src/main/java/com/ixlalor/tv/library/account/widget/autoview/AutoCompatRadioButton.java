/*
 * A radio button that sends its text size, padding, minimum size and first layout params through
 * AutoFitHelper scaling before they reach the framework. Its text and typeface depend on the
 * helper's static autoFitEnabled flag. The constructors that take attributes read the per-view
 * flag and rescale the inflated text size. The one-argument constructor does neither, so the flag
 * keeps its default of true. Padding and layout params are scaled on their first call only,
 * tracked by two counters.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import app.convert.ChineseConverter;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;

public class AutoCompatRadioButton extends AppCompatRadioButton implements AutoFitView {
    /**
     * Whether renders the view automatically.
     */
    private boolean enabledAutoFit = true;

    /**
     * Counts scaled setPadding calls; once it is nonzero, padding passes through unscaled. Field
     * initializers run after the super constructor returns, so any count taken while the
     * superclass was being built is reset to zero here.
     */
    private int paddingCount = 0;
    private int layoutCount = 0;

    public AutoCompatRadioButton(Context context) {
        super(context);
    }

    public AutoCompatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoFit(context, attrs);
    }

    public AutoCompatRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAutoFit(context, attrs);
    }


    private void initAutoFit(Context ctx, AttributeSet attrs) {
        enabledAutoFit = AutoFitHelper.readEnableAutoFit(ctx, attrs);
        // Passes the current pixel size back through setTextSize so it gets scaled, unless the
        // attribute turned auto-fit off.
        setTextSize(getTextSize());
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
    public void setTextSize(float size) {
        // The cast drops the fraction before scaling, so 15.6 is scaled as 15. The result is then
        // set as pixels, not in the framework's default unit for this overload.
        size = AutoFitHelper.scaleViewWidth(this, (int) size);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The scaled number is applied in the caller's unit, so a size given in sp is scaled and
        // then still read as sp.
        size = AutoFitHelper.scaleViewWidth(this, (int) size);
        super.setTextSize(unit, size);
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
        // Only the first params go through applyAutoFit; any later params are applied exactly as
        // given.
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
        minHeight = AutoFitHelper.scaleViewHeight(this, minHeight);
        super.setMinimumHeight(minHeight);
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        minWidth = AutoFitHelper.scaleViewDimension(this, minWidth);
        super.setMinimumWidth(minWidth);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // The helper's typeface replaces tf only when the static autoFitEnabled flag is false and
        // the helper returns a font. In every other case tf is used.
        Typeface fontFace = AutoFitHelper.getTypeface(getContext().getApplicationContext());
        if (AutoFitHelper.autoFitEnabled || fontFace == null) {
            super.setTypeface(tf);
        } else {
            super.setTypeface(fontFace);
        }
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        // This tests the static helper flag, not the per-view enabledAutoFit field. When the flag
        // is on, nonempty text goes through ChineseConverter.toTraditional, while null and empty
        // text skip the converter.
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
