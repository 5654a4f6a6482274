/*
 * Maps between view pixels and stream pixels with the per-axis scales from streamScaleX and
 * streamScaleY, and keeps the clip rectangle in stream pixels. setCropInfo supplies the stream
 * size, the area and its minimum size, and it does nothing while a drag is in progress. A touch
 * chooses resize or move on DOWN, each MOVE changes mCrop and reports cropInfoChanging, and UP or
 * CANCEL reports cropInfoDidChanged. Drawing dims everything outside the area and outlines it.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.util.Utility;

/**
 * Shows the channel's picture with the clip area over it. Dragging inside the area moves it;
 * dragging its lower right corner resizes it (keeping the picture's aspect) when the delegate
 * allows. All sizes given and reported are main stream pixels.
 */
public class LiveCropView extends View {

    public interface ICropViewDelegate {
        boolean canChangeCropSize();

        /**
         * The finger was lifted: the area is final.
         */
        void cropInfoDidChanged(int width, int height, int cropLeft, int cropTop, int cropWidth, int cropHeight);

        /**
         * The area is being dragged.
         */
        void cropInfoChanging(int width, int height, int cropLeft, int cropTop, int cropWidth, int cropHeight);
    }

    /**
     * How far from the lower right corner a press still counts as grabbing it, converted to stream
     * pixels separately on each axis.
     */
    private static final float CORNER_TOUCH_DP = 30;

    private ICropViewDelegate mDelegate;
    private Bitmap mBackgroundBitmap;
    /**
     * These stay 0 until setCropInfo is called, and while either is 0 nothing is drawn over the
     * picture and touches are ignored.
     */
    private int mWidth;
    private int mHeight;
    private int mMinCropWidth;
    private int mMinCropHeight;
    /**
     * The clip area in stream pixels.
     */
    private final RectF mCrop = new RectF();
    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    /**
     * Set on DOWN and kept for the whole gesture; it chooses resizeBy over moveBy.
     */
    private boolean mIsResizing;
    /**
     * True from a DOWN on the area or its corner until UP or CANCEL.
     */
    private boolean mIsDragging;
    /**
     * The last finger position, in stream pixels, so every MOVE applies only the change since the
     * previous event.
     */
    private float mLastX;
    private float mLastY;

    public LiveCropView(Context context) {
        this(context, null);
    }

    public LiveCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDimPaint.setColor(Color.argb(128, 0, 0, 0));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(Utility.dip2px(2));
    }

    public void setDelegate(ICropViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        mBackgroundBitmap = bitmap;
        invalidate();
    }

    /**
     * An edit in progress is not overwritten by the device's values.
     */
    public void setCropInfo(int width, int height, int cropLeft, int cropTop, int cropWidth, int cropHeight,
                            int minCropWidth, int minCropHeight) {
        // A value that arrives during a drag is dropped, not queued, so only the next call after
        // the release takes effect.
        if (mIsDragging) {
            return;
        }
        mWidth = width;
        mHeight = height;
        mMinCropWidth = minCropWidth;
        mMinCropHeight = minCropHeight;
        mCrop.set(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight);
        invalidate();
    }

    /**
     * View pixels per stream pixel.
     */
    private float streamScaleX() {
        // A 640 px wide view over a 2560 px stream gives 0.25. The result is 0 until both the
        // stream size and the view's layout are known.
        return mWidth > 0 ? getWidth() / (float) mWidth : 0;
    }

    private float streamScaleY() {
        return mHeight > 0 ? getHeight() / (float) mHeight : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBackgroundBitmap != null) {
            // The bitmap is stretched to fill the whole view, regardless of its aspect.
            canvas.drawBitmap(mBackgroundBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        float left = mCrop.left * streamScaleX();
        float top = mCrop.top * streamScaleY();
        float right = mCrop.right * streamScaleX();
        float bottom = mCrop.bottom * streamScaleY();
        // These are four dim bands: full-width bands above and below the area, and side bands only
        // between its top and bottom, so no region is darkened twice.
        canvas.drawRect(0, 0, getWidth(), top, mDimPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), mDimPaint);
        canvas.drawRect(0, top, left, bottom, mDimPaint);
        canvas.drawRect(right, top, getWidth(), bottom, mDimPaint);
        canvas.drawRect(left, top, right, bottom, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false gives the gesture up while there is no delegate or no usable scale.
        if (mDelegate == null || mWidth <= 0 || mHeight <= 0 || streamScaleX() <= 0 || streamScaleY() <= 0) {
            return false;
        }
        // The event is converted to stream pixels: at a scale of 0.25, a touch at view x 100
        // becomes 400.
        float x = event.getX() / streamScaleX();
        float y = event.getY() / streamScaleY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The slop in view pixels divided by the scale; for example 60 view pixels at a
                // scale of 0.25 reaches 240 stream pixels.
                float cornerX = Utility.dip2px(CORNER_TOUCH_DP) / streamScaleX();
                float cornerY = Utility.dip2px(CORNER_TOUCH_DP) / streamScaleY();
                // The corner is checked first, so a press just outside the area but near its
                // corner resizes rather than being ignored.
                mIsResizing = mDelegate.canChangeCropSize()
                        && Math.abs(x - mCrop.right) < cornerX && Math.abs(y - mCrop.bottom) < cornerY;
                mIsDragging = mIsResizing || mCrop.contains(x, y);
                mLastX = x;
                mLastY = y;
                // A press outside both the area and its corner returns false, so this view
                // receives no more events of that gesture.
                return mIsDragging;
            }
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    if (mIsResizing) {
                        // Only horizontal motion drives a resize; the height follows from the
                        // aspect.
                        resizeBy(x - mLastX);
                    } else {
                        moveBy(x - mLastX, y - mLastY);
                    }
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                    report(false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    report(true);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveBy(float dx, float dy) {
        // Each step is clamped so the area stays inside the picture. With left at 100 and dx of
        // -150, dx becomes -100 and the area stops at the left edge.
        dx = Math.max(-mCrop.left, Math.min(mWidth - mCrop.right, dx));
        dy = Math.max(-mCrop.top, Math.min(mHeight - mCrop.bottom, dy));
        mCrop.offset(dx, dy);
    }

    /**
     * The width follows the finger between the minimum and the picture's edge; the height keeps
     * the picture's aspect.
     */
    private void resizeBy(float dx) {
        // For a 1920x1080 stream the aspect is 0.5625. An area at 0,0 that is 960 wide, dragged by
        // 200, becomes 1160 wide and 652.5 high.
        float aspect = mHeight / (float) mWidth;
        float newWidth = mCrop.width() + dx;
        newWidth = Math.max(mMinCropWidth, newWidth);
        newWidth = Math.min(newWidth, mWidth - mCrop.left);
        // This caps the width so that the height derived from it still ends at or above the
        // picture's bottom edge.
        newWidth = Math.min(newWidth, (mHeight - mCrop.top) / aspect);
        // The minimum height is applied after the aspect, so it wins when the aspect would give a
        // smaller height.
        float newHeight = Math.max(mMinCropHeight, newWidth * aspect);
        mCrop.right = mCrop.left + newWidth;
        mCrop.bottom = mCrop.top + newHeight;
    }

    private void report(boolean isFinished) {
        // Values are rounded to whole stream pixels only when reported; mCrop itself keeps the
        // fractional values.
        int left = Math.round(mCrop.left);
        int top = Math.round(mCrop.top);
        int width = Math.round(mCrop.width());
        int height = Math.round(mCrop.height());
        if (isFinished) {
            mDelegate.cropInfoDidChanged(mWidth, mHeight, left, top, width, height);
        } else {
            mDelegate.cropInfoChanging(mWidth, mHeight, left, top, width, height);
        }
    }
}
