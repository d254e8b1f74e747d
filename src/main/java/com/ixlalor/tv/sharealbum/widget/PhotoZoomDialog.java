package com.ixlalor.tv.sharealbum.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

/**
 * Full-screen dialog showing the picture of a PhotoView zoomed in. OK steps the zoom through
 * 2x, 3x and back to 1x, the D-pad moves the zoomed picture (RIGHT shows more of its right side)
 * and BACK closes the dialog. The source view is left as it is.
 */
public class PhotoZoomDialog extends Dialog {

    private static final float[] SCALES = {1f, 2f, 3f};
    private static final int START_STEP = 1;

    private final PhotoView mZoomView;
    private int mStep = START_STEP;

    public PhotoZoomDialog(Context context, PhotoView photoView, int themeResId) {
        super(context, themeResId);
        mZoomView = new PhotoView(context);
        mZoomView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Drawable drawable = photoView.getDrawable();
        // A copy sharing the bitmap, so the source view keeps its own drawable.
        if (drawable != null && drawable.getConstantState() != null) {
            drawable = drawable.getConstantState().newDrawable(context.getResources());
        }
        mZoomView.setImageDrawable(drawable);
        mZoomView.setScale(SCALES[mStep]);
        setContentView(mZoomView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int step = Math.max(mZoomView.getWidth(), mZoomView.getHeight()) / 8;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                mStep = (mStep + 1) % SCALES.length;
                mZoomView.setScale(SCALES[mStep]);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mZoomView.panBy(step, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mZoomView.panBy(-step, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                mZoomView.panBy(0, step);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mZoomView.panBy(0, -step);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
