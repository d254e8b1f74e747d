/*
 * Draws the normal image, or, once non-empty text is set, a filled circle with that text centred
 * on it in place of the image.
 */
package com.ixlalor.tv.library.account.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ixlalor.tv.library.account.widget.autoview.AutoImageView;

public class CircleImageView extends AutoImageView {
	private  static final String TAG=CircleImageView.class.getSimpleName(); 
	private int mColor=0xccffffff;
	private int mBackgroundColor=0xff42485c;
	private String mText;
	
	private Paint mTextPaint=new Paint();
	private Paint mBackgroundPaint=new Paint();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(60);
		mTextPaint.setColor(mColor);
		
		mBackgroundPaint.setAntiAlias(true);
		mBackgroundPaint.setColor(mBackgroundColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (TextUtils.isEmpty(mText)) {
			super.onDraw(canvas);
		} else {
			// Both the radius and the centre come from the width: a width of 120 gives a circle
			// centred at (60, 60) with radius 60.
			float bgRadius = getWidth() / 2f;
			canvas.drawCircle(bgRadius, bgRadius, bgRadius, mBackgroundPaint);

			float textWidth = mTextPaint.measureText(mText);
			// Text measuring 40px on a view 120px wide starts at x = 40, and its baseline sits
			// 22px below the vertical centre.
			float textStartPosX = (getWidth() - textWidth) / 2;
			float textStartPosY = getHeight() / 2f + 22f;
			canvas.drawText(mText, textStartPosX, textStartPosY, mTextPaint);
		}
	}

	public void setText(String text){
		// Null or empty text switches back to the plain image on the next draw, which invalidate
		// requests.
		mText=text;
		invalidate();
	}
}
