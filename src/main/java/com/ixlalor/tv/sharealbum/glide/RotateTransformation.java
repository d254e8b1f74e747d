/*
 * Glide transformation that rotates each bitmap by a fixed number of degrees and puts that number
 * in its cache id, so each angle is cached separately.
 */
package com.ixlalor.tv.sharealbum.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Turns a picture by the rotation (degrees) its item reports, so it shows upright.
 */
public class RotateTransformation extends BitmapTransformation {
    private final int mDegrees;

    public RotateTransformation(Context context, int degrees) {
        super(context);
        mDegrees = degrees;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Multiples of 360, including 0 and -360, return the input as it is and skip the copy.
        if (mDegrees % 360 == 0) {
            return toTransform;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mDegrees);
        // The new bitmap takes the rotated bounds, so 90 degrees turns a 400x300 bitmap into
        // 300x400.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public String getId() {
        return "RotateTransformation" + mDegrees;
    }
}
