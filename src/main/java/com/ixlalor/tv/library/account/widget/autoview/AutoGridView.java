/*
 * A GridView that passes padding, layout params, minimum sizes and cell spacing through
 * AutoFitHelper before applying them. Padding and layout params are converted only on their first
 * call, tracked by per-instance counters; minimum sizes and spacings are converted on every call.
 * The autofit flag comes from XML attributes in the attribute constructors and is exposed through
 * AutoFitView.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoGridView extends GridView implements AutoFitView {

	/**
	 * Keeps its default of true when the one-argument constructor is used, since only the
	 * attribute constructors read it from XML.
	 */
	private boolean enableAutoFit = true;
	/**
	 * Only its zero or nonzero state matters: after the first setPadding it is 1 and later
	 * paddings are applied raw.
	 */
	private int paddingCount = 0;
	private int layoutCount = 0;

	public AutoGridView(Context context) {
		super(context);
	}

	public AutoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAutoView(context, attrs);
	}

	public AutoGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAutoView(context, attrs);
	}

	public AutoGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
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
		enableAutoFit = enabledAutoFit;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Horizontal sides use scaleViewDimension and vertical sides scaleViewHeight, so the two
		// axes can be converted by different rules.
		if (paddingCount == 0) {
			super.setPadding(AutoFitHelper.scaleViewDimension(this, left),
					AutoFitHelper.scaleViewHeight(this, top), AutoFitHelper.scaleViewDimension(this, right),
					AutoFitHelper.scaleViewHeight(this, bottom));
			paddingCount++;
		} else
			super.setPadding(left, top, right, bottom);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Converts only the first params; later calls, such as reapplying params read from
		// getLayoutParams, are passed on unchanged.
		if (layoutCount == 0) {
			super.setLayoutParams(AutoFitHelper.applyAutoFit(this, params));
			layoutCount++;
		} else
			super.setLayoutParams(params);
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
	public void setVerticalSpacing(int verticalSpacing) {
		// Converted on every call with the height rule, matching the vertical axis it spaces.
		super.setVerticalSpacing(AutoFitHelper.scaleViewHeight(this, verticalSpacing));
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		// Converted on every call with the same rule as horizontal padding.
		super.setHorizontalSpacing(AutoFitHelper.scaleViewDimension(this, horizontalSpacing));
	}

}
