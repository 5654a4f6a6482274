/*
 * setBatteryPercentage clamps the level to 0 to 100 and, unless charging is animated, draws it at
 * once; startChargeAnimation instead drives the drawn level from the level at that moment up to
 * 100 over 1.5 s, repeating without end, until stopChargingAnimation or detaching cancels it and
 * returns to the stored level.
 */
package com.android.bc.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery icon filled to the battery's percentage, red at 20 % and below. While charging the
 * fill keeps rising from the level to full.
 */
public class BatteryView extends View {
    private static final int LOW_PERCENTAGE = 20;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mPercentage;
    /**
     * The level actually drawn; it differs from mPercentage only while the charge animation runs.
     */
    private int mShownPercentage;
    private ValueAnimator mChargeAnimator;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBatteryPercentage(int percentage) {
        mPercentage = Math.max(0, Math.min(100, percentage));
        // While animating, the new level is only stored; the running animation keeps its old start
        // value until it is stopped and started again.
        if (mChargeAnimator == null) {
            mShownPercentage = mPercentage;
            invalidate();
        }
    }

    public void startChargeAnimation() {
        if (mChargeAnimator != null) {
            return;
        }
        mChargeAnimator = ValueAnimator.ofInt(mPercentage, 100);
        mChargeAnimator.setDuration(1500);
        mChargeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mChargeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mShownPercentage = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        mChargeAnimator.start();
    }

    public void stopChargingAnimation() {
        if (mChargeAnimator != null) {
            mChargeAnimator.cancel();
            mChargeAnimator = null;
        }
        mShownPercentage = mPercentage;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the repeating animator so it stops invalidating a view no longer attached; it is
        // not restarted on reattach.
        stopChargingAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float stroke = Math.max(1, height / 10);
        float capWidth = width / 10;
        // The colour follows the real level, not the animated one, so a low battery stays red
        // while charging.
        int color = mPercentage <= LOW_PERCENTAGE ? Color.RED : Color.rgb(0x4C, 0xAF, 0x50);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.GRAY);
        mRect.set(stroke / 2, stroke / 2, width - capWidth - stroke / 2, height - stroke / 2);
        canvas.drawRoundRect(mRect, stroke, stroke, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // The paint is still grey here, so the terminal nub matches the outline.
        canvas.drawRect(width - capWidth, height / 3, width, height * 2 / 3, mPaint);

        mPaint.setColor(color);
        float inner = stroke * 1.5f;
        float fullWidth = width - capWidth - inner * 2;
        // E.g. 100 by 40 px: stroke 4, cap 10, inset 6, so the full width is 100 - 10 - 12 = 78
        // and 50 % fills from x 6 to 45.
        mRect.set(inner, inner, inner + fullWidth * mShownPercentage / 100f, height - inner);
        canvas.drawRect(mRect, mPaint);
    }
}
