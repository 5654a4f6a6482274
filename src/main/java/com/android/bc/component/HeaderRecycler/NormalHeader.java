/*
 * Runs a list header row whose height is set by drags (onMove) and by a ValueAnimator (animateTo).
 * The content keeps its full size, and the row's height decides how much of it shows. Open, close
 * and return-to-rest all start from the current visible height, and mIsHeaderOpen decides the
 * resting target. getContentHeight re-measures the content at the row's width on each call, so
 * targets follow the content's current size. mIsRefreshing is only stored and returned here.
 */
package com.android.bc.component.HeaderRecycler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.bc.R;

/**
 * Header that reveals its content from the bottom as it is pulled down. Released past half of the
 * content it opens, otherwise it closes; once open it follows the content's height.
 */
public class NormalHeader implements IRecyclerHeader {
    /**
     * In milliseconds.
     */
    private static final int ANIM_DURATION = 300;

    private final LinearLayout mContainer;
    private final ViewGroup mContentLayout;
    private boolean mIsHeaderOpen;
    private boolean mIsRefreshing;
    /**
     * At most one runs at a time: a new animation or any drag cancels the previous one.
     */
    private ValueAnimator mAnimator;

    public NormalHeader(Context context) {
        this(context, R.layout.item_normal_header);
    }

    public NormalHeader(Context context, int contentLayoutRes) {
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.setGravity(Gravity.BOTTOM);
        // The row starts at height 0, so the header is hidden until pulled. The parameters are
        // RecyclerView's because the container is placed as a list row.
        mContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Passing the container gives the content parameters sized for it, while false leaves the
        // addView below to attach it.
        mContentLayout = (ViewGroup) LayoutInflater.from(context).inflate(contentLayoutRes, mContainer, false);
        mContainer.addView(mContentLayout);
    }

    @Override
    public View getContainer() {
        return mContainer;
    }

    @Override
    public ViewGroup getContentLayout() {
        return mContentLayout;
    }

    @Override
    public int getMeasuredHeight() {
        return mContentLayout.getMeasuredHeight();
    }

    @Override
    public int getVisibleHeight() {
        int height = mContainer.getLayoutParams().height;
        // After a full open the height is WRAP_CONTENT, a negative constant, so the row's laid-out
        // height is used instead.
        return height >= 0 ? height : mContainer.getHeight();
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
        // Heights below 0 become 0, because a negative value would be read as MATCH_PARENT or
        // WRAP_CONTENT.
        lp.height = Math.max(0, height);
        mContainer.setLayoutParams(lp);
    }

    /** Full height of the content at the row's width. */
    private int getContentHeight() {
        int width = mContainer.getWidth();
        // Before the row is laid out its width is 0, so the content is measured without a width
        // limit. The height is always unspecified so the result is the content's full height.
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContentLayout.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return mContentLayout.getMeasuredHeight();
    }

    @Override
    public void onMove(int delta) {
        // A drag stops any running animation so the finger alone sets the height.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Growth is capped at the full content height. With a visible height of 100, a delta of 30
        // and content of 120, the result is 120; a negative delta shrinks the row down to 0 at
        // most.
        setVisibleHeight(Math.min(getVisibleHeight() + delta, getContentHeight()));
    }

    @Override
    public boolean isCanReleaseToOpenHeader() {
        // More than half is needed. With content of 120, a height of 61 opens and 60 does not.
        return getVisibleHeight() > getContentHeight() / 2;
    }

    @Override
    public boolean getIsHeaderOpen() {
        return mIsHeaderOpen;
    }

    @Override
    public void onHeaderOpen() {
        mIsHeaderOpen = true;
        animateTo(getContentHeight());
    }

    @Override
    public void moveToOriginalLocation() {
        animateTo(mIsHeaderOpen ? getContentHeight() : 0);
    }

    @Override
    public void closeWithAnim() {
        mIsHeaderOpen = false;
        animateTo(0);
    }

    @Override
    public void showHeaderView() {
        onHeaderOpen();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mIsRefreshing = refreshing;
    }

    @Override
    public boolean getIsRefreshing() {
        return mIsRefreshing;
    }

    /**
     * The animation starts from the current visible height, so an interrupted drag or animation
     * continues smoothly from where it stopped.
     */
    private void animateTo(final int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getVisibleHeight(), target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, so the cast unboxes.
                int value = (int) animation.getAnimatedValue();
                // Fully open, the row wraps its content so it follows later changes of its height.
                if (value == target && mIsHeaderOpen && target > 0) {
                    ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mContainer.setLayoutParams(lp);
                } else {
                    setVisibleHeight(value);
                }
            }
        });
        mAnimator.start();
    }
}
