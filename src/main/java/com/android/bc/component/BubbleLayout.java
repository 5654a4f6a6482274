/*
 * Draws a filled rounded rectangle with a triangular pointer behind the layout's children, and
 * shifts the padding so children stay clear of the pointer. The side comes from an XML attribute
 * or setBubbleParams. Each change of side re-runs updatePadding from the padding captured at
 * construction. onDraw rebuilds one path from the current size, radius, side and offset on every
 * frame.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.android.bc.R;

/**
 * A rounded bubble around its children with a triangular leg on one side. The leg's offset is
 * measured from the bubble's left edge (top and bottom legs) or top edge (left and right legs).
 * Room for the leg is added to the padding on its side.
 */
public class BubbleLayout extends LinearLayout {
    public enum BubbleLegOrientation {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    /**
     * Fixed at 8 dp. It is both the pointer's depth and half the width of its base, and it is also
     * the starting corner radius.
     */
    private final float mLegSize;
    /**
     * The padding from XML before any pointer room is added, in left, top, right, bottom order, so
     * updatePadding never adds the pointer twice.
     */
    private final int[] mBasePadding;
    private float mRadius;
    private BubbleLegOrientation mOrientation = BubbleLegOrientation.TOP;
    /**
     * A negative value means the pointer is centred on its side.
     */
    private float mLegOffset = -1;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so without this call the bubble would never be
        // painted.
        setWillNotDraw(false);
        mLegSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mRadius = mLegSize;
        mFillPaint.setColor(Color.WHITE);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout);
            // The attribute's integer is used as the enum ordinal (0 LEFT, 1 TOP, 2 RIGHT, 3
            // BOTTOM), and the default 1 gives TOP.
            mOrientation = BubbleLegOrientation.values()[a.getInt(R.styleable.BubbleLayout_bubbleLegOrientation, 1)];
            a.recycle();
        }
        // Read after super has applied the XML padding and before updatePadding changes it.
        mBasePadding = new int[]{getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
        updatePadding();
    }

    public Paint getFillPaint() {
        return mFillPaint;
    }

    public void setBgColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setBubbleParams(BubbleLegOrientation orientation, float offset) {
        mOrientation = orientation;
        mLegOffset = offset;
        updatePadding();
        invalidate();
    }

    /** Moves the leg along its side, keeping the side. */
    public void setTriangleOffset(int offset) {
        setBubbleParams(mOrientation, offset);
    }

    private void updatePadding() {
        int leg = (int) mLegSize;
        int side = mOrientation.ordinal();
        // This relies on the enum's ordinals matching setPadding's argument order. For example
        // RIGHT has ordinal 2, so at density 2 only the right padding grows, by 16 px; reordering
        // the enum would put the room on the wrong side.
        setPadding(mBasePadding[0] + (side == 0 ? leg : 0), mBasePadding[1] + (side == 1 ? leg : 0),
                mBasePadding[2] + (side == 2 ? leg : 0), mBasePadding[3] + (side == 3 ? leg : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // The rectangle is pulled in by the pointer depth only on the pointer's side, leaving that
        // strip for the triangle.
        mRect.set(mOrientation == BubbleLegOrientation.LEFT ? mLegSize : 0,
                mOrientation == BubbleLegOrientation.TOP ? mLegSize : 0,
                width - (mOrientation == BubbleLegOrientation.RIGHT ? mLegSize : 0),
                height - (mOrientation == BubbleLegOrientation.BOTTOM ? mLegSize : 0));
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);

        boolean horizontalSide = mOrientation == BubbleLegOrientation.TOP || mOrientation == BubbleLegOrientation.BOTTOM;
        float length = horizontalSide ? width : height;
        // The clamp keeps the pointer's base off the rounded corners. With a length of 200, a
        // radius of 16 and a pointer of 16, the offset must lie in 32..168, so an offset of 10
        // becomes 32 and -1 becomes 100.
        float offset = mLegOffset < 0 ? length / 2 : mLegOffset;
        offset = Math.max(mRadius + mLegSize, Math.min(length - mRadius - mLegSize, offset));
        // The triangle starts on the bubble's edge at offset minus the pointer size, reaches its
        // tip on the view's edge at offset, returns to the bubble's edge at offset plus the
        // pointer size, and close() then joins it back.
        mPath.moveTo(horizontalSide ? offset - mLegSize : (mOrientation == BubbleLegOrientation.LEFT ? mLegSize : width - mLegSize),
                horizontalSide ? (mOrientation == BubbleLegOrientation.TOP ? mLegSize : height - mLegSize) : offset - mLegSize);
        switch (mOrientation) {
            case LEFT:
                mPath.lineTo(0, offset);
                mPath.lineTo(mLegSize, offset + mLegSize);
                break;
            case RIGHT:
                mPath.lineTo(width, offset);
                mPath.lineTo(width - mLegSize, offset + mLegSize);
                break;
            case TOP:
                mPath.lineTo(offset, 0);
                mPath.lineTo(offset + mLegSize, mLegSize);
                break;
            // This is BOTTOM.
            default:
                mPath.lineTo(offset, height);
                mPath.lineTo(offset + mLegSize, height - mLegSize);
                break;
        }
        mPath.close();
        canvas.drawPath(mPath, mFillPaint);
        // The fill is drawn before the children, which the layout paints afterwards in
        // dispatchDraw, so the bubble is their background.
        super.onDraw(canvas);
    }
}
