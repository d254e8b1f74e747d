/*
 * A ListView that passes padding, layout params, minimum sizes and divider height through
 * AutoFitHelper before applying them. Padding and layout params convert only on their first call,
 * tracked by two per-instance counters; divider height and minimum sizes convert every time. The
 * autofit flag is read from XML attributes in the attribute constructors and exposed through
 * AutoFitView.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitHelper;
import com.ixlalor.tv.library.account.widget.autoview.autofit.AutoFitView;

public class AutoListView extends ListView implements AutoFitView {

	/**
	 * Stays true for views created with only a Context, since only the attribute constructors read
	 * it.
	 */
	private boolean enableAutoFit = true;
	/**
	 * Goes to 1 after the first setPadding; later paddings are applied as given.
	 */
	private int paddingCount = 0;
	private int layoutCount = 0;

	public AutoListView(Context context) {
		super(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAutoView(context, attrs);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAutoView(context, attrs);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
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
		// Horizontal sides are converted with scaleViewDimension and vertical sides with
		// scaleViewHeight.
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
		// Converts the first params only; params set again later are passed on unchanged.
		if (layoutCount == 0) {
			super.setLayoutParams(AutoFitHelper.applyAutoFit(this, params));
			layoutCount++;
		} else
			super.setLayoutParams(params);
	}

	@Override
	public void setDividerHeight(int height) {
		// Uses the height rule on every call, so a height already converted would be converted
		// again.
		super.setDividerHeight(AutoFitHelper.scaleViewHeight(this, height));
	}

	@Override
	public void setMinimumHeight(int minHeight) {
		super.setMinimumHeight(AutoFitHelper.scaleViewHeight(this, minHeight));
	}

	@Override
	public void setMinimumWidth(int minWidth) {
		super.setMinimumWidth(AutoFitHelper.scaleViewDimension(this, minWidth));
	}

}
