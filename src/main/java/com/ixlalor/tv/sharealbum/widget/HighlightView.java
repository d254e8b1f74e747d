/*
 * Draws a non-focusable highlight box that is placed at an anchor spot and then slid relative to
 * it. initViewParams supplies the box size, and setAnthorView places it by margins and stores the
 * anchor in parent coordinates. moveHighlight animates the x and y properties to offsets from that
 * anchor over 200 ms. mMoveing is set when a move begins and cleared by the animator's end or
 * cancel callback, so calls made during a move are dropped; canMove reports this. initViewParams
 * must be called before setAnthorView, or the box is laid out at 0 by 0.
 */
package com.ixlalor.tv.sharealbum.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.utils.LogUtil;

public class HighlightView extends View implements Animator.AnimatorListener {

    protected static final String TAG = "HighlightView";
    protected View mAnthorView;

    protected int   mOffsetX         = 0;
    protected int   mOffsetY         = 0;
    protected int   mHighlightWidth  = 0;
    protected int   mHighlightHeight = 0;

    /**
     * Anchor position including the parent's padding, used as the base for every moveHighlight
     * target.
     */
    private int left;
    private int top;

    private ObjectAnimator mObjectAnimator;

    public HighlightView(Context context, AttributeSet attrs){
        super(context, attrs);

        setFocusable(false);

        Resources resources = getContext().getResources();
        mOffsetX = (int) resources.getDimension(R.dimen.highlight_offx);
        mOffsetY = (int) resources.getDimension(R.dimen.highlight_offy);
    }

    public void initViewParams(int w, int h){
        mHighlightWidth = w;
        mHighlightHeight = h;
    }

    private boolean mMoveing = false;

    /**
     * x and y are offsets from the stored anchor, not from the current position, so
     * moveHighlight(0, 0) returns the box to the anchor.
     */
    public synchronized void moveHighlight(float x, float y) {
        LogUtil.d(TAG, "==========moveHighlight, deltaX:" + x + ", deltaY:" + y+" left:"+left+" top:"+
        top);
        if (mMoveing)
            return;

        mMoveing = true;

        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", left + x);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", top + y);
        setVisibility(View.VISIBLE);
        mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhX, pvhY);
        mObjectAnimator.setDuration(200);
        mObjectAnimator.addListener(this);

        mObjectAnimator.start();
    }

    public boolean canMove() {
        return !mMoveing;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mMoveing = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mMoveing = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mMoveing = false;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    public void setAnthorView(View view, int left, int top) {
        LogUtil.d(TAG, "left "+left+" top "+top);
        if (view == null) {
            return;
        }

        if (mObjectAnimator != null) {
            // end() snaps a running move to its final position and fires onAnimationEnd, which
            // clears mMoveing before the box is re-anchored.
            mObjectAnimator.end();
        }
        setVisibility(GONE);

        mAnthorView = view;
        // The parent must supply MarginLayoutParams, or this cast fails.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)getLayoutParams();

        layoutParams.width = mHighlightWidth;
        layoutParams.height = mHighlightHeight;
        layoutParams.leftMargin = left ;
        layoutParams.topMargin = top ;
        // The x and y properties count from the parent's edge, while margins start inside its
        // padding. For example, left 100 with paddingLeft 20 stores 120.
        this.left = left+((ViewGroup)getParent()).getPaddingLeft();
        this.top = top+((ViewGroup)getParent()).getPaddingTop();
        super.setLayoutParams(layoutParams);

        setVisibility(VISIBLE);
    }
}
