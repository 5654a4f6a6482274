/*
 * Draws a centred horizontal row of mCount dots: the dot at mEnlargeIndex is white and 1.6 times
 * the radius, the others are gray.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots, one per page, the current page's dot drawn larger.
 */
public class CircleIndicate extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotRadius;
    private int mCount;
    private int mEnlargeIndex;

    public CircleIndicate(Context context) {
        this(context, null);
    }

    public CircleIndicate(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    /**
     * An index outside 0..count-1 leaves every dot small.
     */
    public void setEnlargeIndex(int count, int index) {
        mCount = count;
        mEnlargeIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A count of zero or less draws nothing.
        if (mCount <= 0) {
            return;
        }
        // Dot centres are 5 radii apart, which leaves a gap of 3 radii between two small dots.
        float step = mDotRadius * 5;
        // The first centre sits so the row is centred. With a width of 100, a radius of 3 and 3
        // dots, the step is 15 and the centres fall at 35, 50 and 65.
        float startX = getWidth() / 2f - step * (mCount - 1) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            boolean current = i == mEnlargeIndex;
            mPaint.setColor(current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(startX + step * i, y, current ? mDotRadius * 1.6f : mDotRadius, mPaint);
        }
    }
}
