package com.ixlalor.tv.sharealbum.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed about its centre and panned. At scale 1 it shows the picture with
 * the scale type from its layout; zoomed, it scales that fitted picture and keeps it covering the
 * view where it is larger than the view. The drawable is shown as given (a BitmapDrawable from
 * Glide stays one, as ImageController.rotation needs).
 */
public class PhotoView extends ImageView {

    private final ScaleType mBaseScaleType;
    private float mScale = 1f;
    private float mTransX;
    private float mTransY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBaseScaleType = getScaleType();
    }

    public float getScale() {
        return mScale;
    }

    /**
     * Zooms to scale times the fitted size (1 shows it fitted again), keeping the current centre.
     */
    public void setScale(float scale) {
        mScale = Math.max(1f, scale);
        applyZoom();
    }

    /**
     * Moves the zoomed picture by dx, dy pixels, as far as its edges allow.
     */
    public void panBy(float dx, float dy) {
        mTransX += dx;
        mTransY += dy;
        applyZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // mBaseScaleType is still null while the super constructor sets the layout's src.
        if (mBaseScaleType != null) {
            applyZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    private void applyZoom() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mScale <= 1f || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            mTransX = 0;
            mTransY = 0;
            setScaleType(mBaseScaleType);
            return;
        }
        float fit = Math.min((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight()) * mScale;
        float width = drawable.getIntrinsicWidth() * fit;
        float height = drawable.getIntrinsicHeight() * fit;
        float maxX = Math.max(0f, (width - viewWidth) / 2);
        float maxY = Math.max(0f, (height - viewHeight) / 2);
        mTransX = Math.max(-maxX, Math.min(maxX, mTransX));
        mTransY = Math.max(-maxY, Math.min(maxY, mTransY));
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        matrix.postTranslate((viewWidth - width) / 2 + mTransX, (viewHeight - height) / 2 + mTransY);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
