/*
 * A FrameLayout whose size-related setters pass their values through AutoFitHelper before the
 * framework sees them. Padding and layout params are converted only on their first call, which two
 * per-instance counters track; minimum width and height are converted on every call. The autofit
 * flag is read from XML attributes by the attribute constructors, stored here and exposed through
 * AutoFitView. setAutoLayoutParams lets code apply converted params at any time, even after the
 * first layout pass.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

/**
 * AutoFrameLayout.java 适配组件
 */
public class AutoFrameLayout extends FrameLayout implements AutoFitView {

	/**
	 * Stays true for a view built with only a Context, because that constructor never calls
	 * initAutoView.
	 */
	private boolean mEnableAutoFit = true;
	/**
	 * Goes from 0 to 1 on the first setPadding and then stays there, so only the first padding is
	 * converted.
	 */
	private int padingCount = 0;
	private int layoutCount = 0;

	public AutoFrameLayout(Context context) {
		super(context);
	}

	public AutoFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAutoView(context, attrs);
	}

	public AutoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAutoView(context, attrs);
	}

	public AutoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAutoView(context, attrs);
	}

	private void initAutoView(Context context, AttributeSet attrs) {
		mEnableAutoFit = AutoFitHelper.readEnableAutoFit(context, attrs);
	}

	@Override
	public boolean getEnabledAutoFit() {
		return mEnableAutoFit;
	}

	@Override
	public void setEnabledAutoFit(boolean enabledAutoFit) {
		mEnableAutoFit = enabledAutoFit;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Left and right go through scaleViewDimension, top and bottom through scaleViewHeight; a
		// later setPadding(10, 10, 10, 10) is applied as raw 10s.
		if (padingCount == 0) {
			super.setPadding(AutoFitHelper.scaleViewDimension(this, left),
					AutoFitHelper.scaleViewHeight(this, top), AutoFitHelper.scaleViewDimension(this, right),
					AutoFitHelper.scaleViewHeight(this, bottom));
			padingCount++;
		} else
			super.setPadding(left, top, right, bottom);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Only the first params are run through applyAutoFit; any later params, including ones
		// read back with getLayoutParams and set again, go to the framework unchanged.
		if (layoutCount == 0) {
			super.setLayoutParams(AutoFitHelper.applyAutoFit(this, params));
			layoutCount++;
		} else
			super.setLayoutParams(params);
	}

	/**
	 * 手动设置布局参数
	 */
	public void setAutoLayoutParams(ViewGroup.LayoutParams params) {
		// Marks the params as already converted, so later plain setLayoutParams calls pass through
		// untouched, while this method itself converts on every call.
		layoutCount = 1;
		super.setLayoutParams(AutoFitHelper.applyAutoFit(this, params));
	}

	@Override
	public void setMinimumHeight(int minHeight) {
		// No counter here: each call converts the value it is given, so passing in an already
		// converted value converts it again.
		super.setMinimumHeight(AutoFitHelper.scaleViewHeight(this, minHeight));
	}

	@Override
	public void setMinimumWidth(int minWidth) {
		super.setMinimumWidth(AutoFitHelper.scaleViewDimension(this, minWidth));
	}

}
