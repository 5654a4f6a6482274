/*
 * Paints a white disc centered in the frame, inset so its shadow fits inside the bounds; children
 * such as the button draw over it, since onDraw runs before the children are drawn.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * Holds a round floating button and draws a white disc with a soft shadow under it.
 */
public class BCCircleShadow extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mShadowRadius;

    public BCCircleShadow(Context context) {
        this(context, null);
    }

    public BCCircleShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this the disc would never appear.
        setWillNotDraw(false);
        // The shadow layer is drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mShadowRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mPaint.setColor(Color.WHITE);
        mPaint.setShadowLayer(mShadowRadius, 0, mShadowRadius / 2, 0x55000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inset leaves room for the blur and its downward offset; e.g. 4 dp at density 3 is 12
        // px, so a 100 by 100 view gets a radius of 50 - 18 = 32.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mShadowRadius * 1.5f;
        if (radius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        }
    }
}
