/*
 * An edit text that scales its text size, drawable padding, padding, minimum size and first layout
 * params through AutoFitHelper. It also keeps the input method from opening a fullscreen extract
 * editor. The constructors that take attributes read the per-view flag, re-apply the text size,
 * add the IME flags and re-apply the inflated padding so it is scaled. The one-argument
 * constructor skips all of that, including the IME flags. Text goes through
 * ChineseConverter.toTraditional, and the typeface is replaced, according to the helper's static
 * autoFitEnabled flag.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.convert.ChineseConverter;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;

public class AutoEditText extends EditText implements AutoFitView {
    /**
     * Whether renders the view automatically.
     */
    private boolean mEnableAutoFit = true;

    /**
     * Counts scaled setPadding calls; after the first, padding passes through unscaled. The
     * initializer runs after the super constructor, so any earlier count is reset.
     */
    private int padingCount = 0;
    private int layoutCount = 0;

    public AutoEditText(Context context) {
        super(context);
    }

    public AutoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoView(context, attrs);
    }

    public AutoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAutoView(context, attrs);
    }


    /**
     * The padding step must follow construction, so that this re-applied inflated padding is the
     * call the counter scales.
     */
    private void initAutoView(Context ctx, AttributeSet attrs) {
        mEnableAutoFit = AutoFitHelper.readEnableAutoFit(ctx, attrs);
        setTextSize(getTextSize());
        // The two flags are ORed into the existing options, so other IME settings are kept.
        // Together they stop the keyboard from replacing the screen with its own extract editor,
        // for example in landscape.
        setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        int start = getPaddingLeft();
        int top = getPaddingTop();
        int end = getPaddingRight();
        int bottom = getPaddingBottom();

        setPadding(start, top, end, bottom);
    }

    @Override
    public boolean getEnabledAutoFit() {
        return mEnableAutoFit;
    }

    @Override
    public void setEnabledAutoFit(boolean enabledAutoFit) {
        this.mEnableAutoFit = enabledAutoFit;
    }

    @Override
    public void setTextSize(float size) {
        // The cast drops the fraction before scaling, so 15.6 is scaled as 15. The result is set
        // as pixels.
        size = AutoFitHelper.scaleViewWidth(this, (int) size);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Scaled like the one-argument overload, then applied in the given unit.
        super.setTextSize(unit, AutoFitHelper.scaleViewWidth(this, (int) size));
    }

    @Override
    public void setCompoundDrawablePadding(int pad) {
        pad = AutoFitHelper.scaleViewWidth(this, pad);
        super.setCompoundDrawablePadding(pad);
    }

    @Override
    public void setPadding(int start, int top, int end, int bottom) {
        // The first call scales all four sides. Later calls apply values as given, so padding read
        // from the view and set again is not scaled twice.
        if (0 == padingCount) {
            start = AutoFitHelper.scaleViewDimension(this, start);
            end = AutoFitHelper.scaleViewDimension(this, end);
            top = AutoFitHelper.scaleViewHeight(this, top);
            bottom = AutoFitHelper.scaleViewHeight(this, bottom);

            super.setPadding(start, top, end, bottom);
            padingCount++;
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
        // This tests the static helper flag, not mEnableAutoFit. Text the user types is not
        // converted through this path unless setText is called.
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
