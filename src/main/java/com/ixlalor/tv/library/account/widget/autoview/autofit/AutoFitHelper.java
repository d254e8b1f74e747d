/*
 * Scales pixel sizes laid out for a fixed design canvas, 1920 by 1080 by default, to the device
 * screen. Display size, density and the two axis factors are read from the Context on first use
 * and cached in static fields, with zero meaning not yet computed. Because of that cache,
 * setLandscape and the design-size setters only take effect if they run before the first call that
 * computes a factor. Each scale method picks either the smaller factor or one axis factor and
 * rounds half up. applyAutoFit runs these methods over a view's layout params, and the read
 * methods pull flags and resource ids from XML attributes.
 */
package com.ixlalor.tv.library.account.widget.autoview.autofit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalor.tv.library.account.R;

import java.math.BigDecimal;

public class AutoFitHelper {
    /**
     * Cached factors and density; zero marks a value not read yet, so each getter recomputes while
     * its stored value is still zero.
     */
    private static float widthScale = 0.0f;
    private static float heightScale = 0.0f;
    private static float minScale = 0.0f;
    private static float density = 0.0f;
    private static Typeface typeface;
    private static int densityDpi;
    /**
     * Decides which screen side is divided by which design side in the two factor getters; it is
     * read only when a factor is first computed.
     */
    private static boolean landscape;
    private static int screenHeight;
    private static int screenWidth;
    /**
     * Design canvas in pixels that layout sizes are written against; the factors divide real
     * screen sides by these.
     */
    public static float designWidth = 1920.0f;
    public static float designHeight = 1080.0f;
    public static boolean autoFitEnabled = false;

    public static void setLandscape(boolean isLandscape) {
        landscape = isLandscape;
    }

    /**
     * Returns the cached width, loading both sides together through loadScreenWidth while it is
     * zero.
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            synchronized (AutoFitHelper.class) {
                if (screenWidth == 0) {
                    return loadScreenWidth(context);
                }
            }
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            synchronized (AutoFitHelper.class) {
                if (screenHeight == 0) {
                    return loadScreenHeight(context);
                }
            }
        }
        return screenHeight;
    }

    /**
     * Smaller of the two axis factors, cached after the first call; with the default design, a
     * 2560 by 1080 screen in the non-landscape branch gives factors 1.333 and 1.0, so this is 1.0.
     */
    public static float getMinScale(Context context) {
        if (minScale == 0.0f) {
            synchronized (AutoFitHelper.class) {
                if (minScale == 0.0f) {
                    minScale = Math.min(getWidthScale(context), getHeightScale(context));
                }
            }
        }
        return minScale;
    }

    /**
     * Outside landscape mode the longer screen side is divided by designWidth, so a 1280 by 720
     * screen gives 1280 / 1920 = 0.667 whichever way the metrics report it; in landscape mode the
     * shorter side is divided by designHeight instead.
     */
    public static float getWidthScale(Context context) {
        if (widthScale == 0.0f) {
            synchronized (AutoFitHelper.class) {
                if (widthScale == 0.0f) {
                    if (landscape) {
                        widthScale = Math.min(getScreenWidth(context), getScreenHeight(context)) / designHeight;
                    } else {
                        widthScale = Math.max(getScreenWidth(context), getScreenHeight(context)) / designWidth;
                    }
                }
            }
        }
        return widthScale;
    }

    /**
     * Mirror of getWidthScale: outside landscape mode the shorter side is divided by designHeight,
     * so 720 / 1080 = 0.667 for a 1280 by 720 screen; in landscape mode the longer side is divided
     * by designWidth.
     */
    public static float getHeightScale(Context context) {
        if (heightScale == 0.0f) {
            synchronized (AutoFitHelper.class) {
                if (heightScale == 0.0f) {
                    if (landscape) {
                        heightScale = Math.max(getScreenWidth(context), getScreenHeight(context)) / designWidth;
                    } else {
                        heightScale = Math.min(getScreenWidth(context), getScreenHeight(context)) / designHeight;
                    }
                }
            }
        }
        return heightScale;
    }

    /**
     * Only updates the design canvas; factors already cached are not cleared, so this must run
     * before the first scaling call.
     */
    public static void setDesignSize(float width, float height) {
        designWidth = width;
        designHeight = height;
    }

    public static float setDesignWidth(float width) {
        designWidth = width;
        return width;
    }

    public static float setDesignHeight(float height) {
        designHeight = height;
        return height;
    }

    /**
     * Cached display density used by dpToPx and pxToDp.
     */
    public static float getDensity(Context context) {
        if (density == 0.0f) {
            synchronized (AutoFitHelper.class) {
                if (density == 0.0f) {
                    density = context.getResources().getDisplayMetrics().density;
                }
            }
        }
        return density;
    }

    public static int getDensityDpi(Context context) {
        if (densityDpi == 0) {
            synchronized (AutoFitHelper.class) {
                if (densityDpi == 0) {
                    densityDpi = context.getResources().getDisplayMetrics().densityDpi;
                }
            }
        }
        return densityDpi;
    }

    /**
     * Reads width and height together whenever either is still zero, so one call fills both caches
     * and getScreenHeight then skips the reload.
     */
    private static int loadScreenWidth(Context context) {
        if (screenWidth * screenHeight == 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
        return screenWidth;
    }

    private static int loadScreenHeight(Context context) {
        if (screenWidth * screenHeight == 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
        return screenHeight;
    }

    /**
     * Scales a general dimension along the width path, with scaling always on.
     */
    public static int scaleDimension(Context context, int size) {
        return scaleWidthDimensionIf(context, size, true);
    }

    public static int scaleViewDimension(View view, int size) {
        return scaleViewWidth(view, size);
    }

    public static int scaleDimensionIf(Context context, int size, boolean enabled) {
        return scaleWidthDimensionIf(context, size, enabled);
    }

    public static int scaleHeightDimension(Context context, int size) {
        return scaleHeightDimensionIf(context, size, true);
    }

    /**
     * Views implementing AutoFitView can opt out through getEnabledAutoFit; any other view is
     * always scaled.
     */
    public static int scaleViewHeight(View view, int size) {
        return scaleHeightDimensionIf(view.getContext(), size, view instanceof AutoFitView ? ((AutoFitView) view).getEnabledAutoFit() : true);
    }

    public static int scaleHeightDimensionIf(Context context, int size, boolean enabled) {
        if (!enabled) {
            return size;
        }
        // With factors 1.0 and 0.9 the gap of 0.1 is under the threshold, so a 100 pixel size
        // becomes 90 here but stays 100 on the width path; with factors 1.333 and 1.0 both paths
        // use the smaller one, 1.0.
        float min = getMinScale(context);
        // When both scales are close, use the height scale instead of the smaller one
        if (Math.abs(getWidthScale(context) - getHeightScale(context)) < 0.15d) {
            min = getHeightScale(context);
        }
        // Half-up rounds away from zero. At scale 1.5, a size of 3 gives 4.5, which becomes 5,
        // and a size of -3 gives -5.
        return new BigDecimal(size * min).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public static int scaleWidthDimension(Context context, int size) {
        return scaleWidthDimensionIf(context, size, true);
    }

    public static int scaleViewWidth(View view, int size) {
        return scaleWidthDimensionIf(view.getContext(), size, view instanceof AutoFitView ? ((AutoFitView) view).getEnabledAutoFit() : true);
    }

    public static float scaleViewFloat(View view, float value) {
        return scaleFloatIf(view.getContext(), value, view instanceof AutoFitView ? ((AutoFitView) view).getEnabledAutoFit() : true);
    }

    /**
     * Text sizes use the width factor, like the other float sizes.
     */
    public static float scaleTextSize(View view, float size) {
        return scaleViewFloat(view, size);
    }

    public static int scaleFloatPixels(Context context, float value) {
        return scaleFloatToIntIf(context, value, true);
    }

    /**
     * Width counterpart of scaleHeightDimensionIf; with factors 1.0 and 0.9 it returns size times
     * 1.0, otherwise size times the smaller factor, rounded half up.
     */
    public static int scaleWidthDimensionIf(Context context, int size, boolean enabled) {
        if (!enabled) {
            return size;
        }
        float min = getMinScale(context);
        // When both scales are close, use the width scale instead of the smaller one
        if (Math.abs(getWidthScale(context) - getHeightScale(context)) < 0.15d) {
            min = getWidthScale(context);
        }
        return new BigDecimal(size * min).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Uses the same choice of factor as the width path, but the result stays a float holding a
     * whole number, so 12.4 at factor 1.0 gives 12.0.
     */
    public static float scaleFloatIf(Context context, float value, boolean enabled) {
        if (!enabled) {
            return value;
        }
        float min = getMinScale(context);
        if (Math.abs(getWidthScale(context) - getHeightScale(context)) < 0.15d) {
            min = getWidthScale(context);
        }
        return new BigDecimal(min * value).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Disabled input is truncated by the int cast, so 7.9 gives 7, while enabled input is rounded
     * half up, so 7.9 at factor 1.0 gives 8.
     */
    public static int scaleFloatToIntIf(Context context, float value, boolean enabled) {
        if (!enabled) {
            return (int) value;
        }
        float min = getMinScale(context);
        if (Math.abs(getWidthScale(context) - getHeightScale(context)) < 0.15d) {
            min = getWidthScale(context);
        }
        return new BigDecimal(min * value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Physical diagonal in inches, from pixel counts over dots per inch on each axis; 1920 pixels
     * at 160 xdpi and 1080 at 160 ydpi give the square root of 12 squared plus 6.75 squared, about
     * 13.77.
     */
    public static double getScreenDiagonal(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2.0d) + Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2.0d));
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to nearest: 3 dp at density 1.5
        // is 4.5, plus 0.5 gives 5.0, which becomes 5.
        return (int) ((dp * getDensity(context)) + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return (int) ((px / getDensity(context)) + 0.5f);
    }

    /**
     * Mutates the given params in place and returns the same object, so applying it twice scales
     * twice; a view whose AutoFitView flag is off gets them back untouched.
     */
    public static ViewGroup.LayoutParams applyAutoFit(View view, ViewGroup.LayoutParams layoutParams) {
        boolean square = false;
        if ((view instanceof AutoFitView) && !((AutoFitView) view).getEnabledAutoFit()) {
            return layoutParams;
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            // Horizontal margins go through the width path and vertical margins through the height
            // path.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = scaleViewDimension(view, marginLayoutParams.leftMargin);
            marginLayoutParams.rightMargin = scaleViewDimension(view, marginLayoutParams.rightMargin);
            marginLayoutParams.topMargin = scaleViewHeight(view, marginLayoutParams.topMargin);
            marginLayoutParams.bottomMargin = scaleViewHeight(view, marginLayoutParams.bottomMargin);
        }
        // WRAP_CONTENT and MATCH_PARENT are flags, not sizes, so they must not be scaled.
        if (!(layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT)) {
            // Square sizes scale both sides by the width factor to stay square
            if (layoutParams.width == layoutParams.height) {
                square = true;
            }
            // Equality is checked before the width is overwritten; with factors 1.0 and 0.9, a 100
            // by 100 view stays 100 by 100 instead of becoming 100 by 90.
            layoutParams.width = scaleViewDimension(view, layoutParams.width);
        }
        // If the width was a flag, square stays false, so a fixed height then goes through the
        // height path.
        if (!(layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT)) {
            if (square) {
                layoutParams.height = scaleViewDimension(view, layoutParams.height);
            } else {
                layoutParams.height = scaleViewHeight(view, layoutParams.height);
            }
        }
        return layoutParams;
    }

    public static Typeface getTypeface(Context context) {
        return typeface;
    }

    public static boolean readEnableAutoFit(Context context, AttributeSet attributeSet) {
        // The attribute is read and the TypedArray recycled before returning; a missing attribute
        // leaves scaling enabled.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ENABLE_AUTO_FIT);
        boolean enabled = typedArray.getBoolean(R.styleable.ENABLE_AUTO_FIT_enableAutoFit, true);
        typedArray.recycle();
        return enabled;
    }

    public static boolean readShowAnimation(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SHOW_ANIMATION);
        boolean showAnimation = typedArray.getBoolean(R.styleable.SHOW_ANIMATION_showAnimation, true);
        typedArray.recycle();
        return showAnimation;
    }

    public static int readSrcResId(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AUTO_IMAGE_VIEW_SRC);
        // -1 stands for no resource set, here and in the other resource readers.
        int resourceId = typedArray.getResourceId(R.styleable.AUTO_IMAGE_VIEW_SRC_android_src, -1);
        typedArray.recycle();
        return resourceId;
    }

    public static int readBackgroundResId(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AUTO_IMAGE_VIEW_BACKGROUND);
        int resourceId = typedArray.getResourceId(R.styleable.AUTO_IMAGE_VIEW_BACKGROUND_android_background, -1);
        typedArray.recycle();
        return resourceId;
    }

    /**
     * Reads the first four entries of the styleable in their declared order, giving -1 for each
     * one not set.
     */
    public static int[] readDrawableResIds(Context context, AttributeSet attributeSet) {
        int[] resIds = new int[4];
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AUTO_TEXT_VIEW_DRAWABLE);
        for (int i = 0; i < 4; i++) {
            resIds[i] = typedArray.getResourceId(i, -1);
        }
        typedArray.recycle();
        return resIds;
    }
}
