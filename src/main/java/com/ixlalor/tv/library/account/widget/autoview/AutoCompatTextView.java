/*
 * A text view that scales its text size, compound drawable padding, line spacing, padding, minimum
 * and maximum width and first layout params through AutoFitHelper. When the helper's static
 * autoFitEnabled flag is set, it routes text through ChineseConverter.toTraditional. The
 * constructors that take attributes read the per-view flag, then re-apply the inflated text size
 * and padding so both pass through the scaling overrides. Padding and layout params are scaled on
 * their first call only. After suppressAutoText, setText skips the converter for the rest of the
 * view's life.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import app.convert.ChineseConverter;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;

public class AutoCompatTextView extends AppCompatTextView implements AutoFitView {
    /**
     * Whether renders the view automatically.
     */
    private boolean enabledAutoFit = true;

    /**
     * Counts scaled setPadding calls; once nonzero, padding passes through unscaled. The
     * initializer runs after the super constructor, resetting any count taken during superclass
     * construction.
     */
    private int paddingCount = 0;
    private int layoutCount = 0;
    /**
     * Set only by suppressAutoText and never cleared. While it is true, setText takes the hyphen
     * branch even when the static flag is on.
     */
    private boolean autoTextSuppressed = false;

    public AutoCompatTextView(Context context) {
        super(context);
    }

    public AutoCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoFit(context, attrs);
    }

    public AutoCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAutoFit(context, attrs);
    }


    /**
     * The text size is re-applied first. The inflated padding is then sent back through
     * setPadding, which, as the first counted call, scales it and makes every later padding call
     * pass through.
     */
    private void initAutoFit(Context ctx, AttributeSet attrs) {
        enabledAutoFit = AutoFitHelper.readEnableAutoFit(ctx, attrs);
        setTextSize(getTextSize());

        int start = getPaddingLeft();
        int top = getPaddingTop();
        int end = getPaddingRight();
        int bottom = getPaddingBottom();

        setPadding(start, top, end, bottom);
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
        // The size is taken as pixels and scaled once.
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
    public void setLineSpacing(float add, float mult) {
        // The fraction of add is dropped before scaling, so 2.7 is scaled as 2. mult is passed on
        // unchanged.
        add = AutoFitHelper.scaleHeightDimension(getContext(), (int) add);
        super.setLineSpacing(add, mult);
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
    public void setMaxWidth(int maxPixels) {
        // -1 and Integer.MAX_VALUE bypass scaling and are passed on as they are. Every other width
        // goes through scaleDimensionIf with its flag set to true.
        if (maxPixels == -1 || maxPixels == Integer.MAX_VALUE) {
            super.setMaxWidth(maxPixels);
            return;
        }
        maxPixels = AutoFitHelper.scaleDimensionIf(getContext(), maxPixels, true);

        super.setMaxWidth(maxPixels);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // The helper's typeface replaces tf only when the static flag is false and the helper
        // returns a font.
        Typeface fontFace = AutoFitHelper.getTypeface(getContext().getApplicationContext());
        if (AutoFitHelper.autoFitEnabled || fontFace == null)
            super.setTypeface(tf);
        else
            super.setTypeface(fontFace);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        // In this branch text is not converted, and a space goes after every hyphen, so "a-b"
        // becomes "a- b". Text that already has "- " keeps it as it is.
        if (autoTextSuppressed || !AutoFitHelper.autoFitEnabled) {
            if (!TextUtils.isEmpty(text) && text.toString().contains("-")){
                super.setText(text.toString().replaceAll("-(?! )","- "), type);
                return;
            }else{
                super.setText(text, type);
                return;
            }
        }
        if (text != null && text.length() > 0) {
            text = ChineseConverter.toTraditional(text.toString());
            super.setText(text, type);
        } else {
            super.setText(text, type);
        }
    }

    /**
     * This cannot be undone. From then on, setText never converts text and only applies the hyphen
     * spacing.
     */
    public void suppressAutoText() {
        this.autoTextSuppressed = true;
    }
}
