/*
 * Draws a seek bar on a canvas, either horizontally or rotated to run bottom to top. The progress
 * line is split into a past part (blue, or a cropped bitmap) and a future part (a color or
 * bitmap), with an optional gray second progress, an optional marker dot and a roller drawn as a
 * bitmap or a white shadowed ball. Dragging the roller turns the pixel offset into progress
 * through the unpressed move range. The listener is told when a drag starts, on each move, and
 * when it stops. Most setters only store values that onDraw reads; only setProgress and
 * setLastTimeProgress call invalidate, and the bitmaps are decoded once, on first draw.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BCSeekBar extends View {

    /**
     * DRAWABLE_RES_MODE draws the roller from a bitmap resource. WHITE_BALL_MODE draws a white
     * shadowed circle and insets the ends of the line by twice dip3.
     */
    public static final int DRAWABLE_RES_MODE = 0;
    public static final int WHITE_BALL_MODE = 1;

    @IntDef({DRAWABLE_RES_MODE, WHITE_BALL_MODE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RollerStyle {
    }

    private Paint mPaint;

    /** Thickness of the progress line. */
    public static final int PROGRESS_LINE_HEIGHT = (int) Utility.dip2px(5);
    /**
     * Serves as the pressed roller's diameter, the height when the parent gives no limit, the
     * width of the touch hit zone, and the cap on mUnpressedRollerHeight.
     */
    public static final int PRESSED_ROLLER_HEIGHT = (int) Utility.getResDimention(R.dimen.player_seek_bar_height);
    /** Whether the bar is drawn rotated by -90 degrees */
    public boolean isVertical = false;

    /** The height of the roller is not pressed */
    public int mUnpressedRollerHeight = (int) Utility.dip2px(15);
    /** Color of the not yet reached part of the progress line */
    private int mFutureProgressColor;
    /** Current progress value */
    private float mProgressValue;

    /**
     * Click when the starting coordinates, for calculating the progress
     */
    private float mStartX;
    /**
     * Touch-down y coordinate, used instead of mStartX when vertical. Drag offsets are measured
     * upward from it.
     */
    private float mStartY;
    /**
     * Whether the roller is currently being dragged
     */
    private boolean mIsOnTouch;
    /**
     * Click the progress value recorded when press,
     * used to move when calculating the final progress value
     */
    private float mStartProgress;

    /** The visual roller image */
    private int mRollerRes;
    /**
     * Decoded from mRollerRes on the first draw in DRAWABLE_RES_MODE and then reused. Since it is
     * decoded only while null, a setRollerRes call after the first draw does not change the roller
     * that is drawn.
     */
    private Bitmap mRollerBgBitmap;
    /**
     * Secondary progress in percent. onDraw clamps it to 0..100 and scales it by 100, whatever
     * mMaxProgress is.
     */
    private float mSecondProgress;


    /** Whether the roller is enlarged while touched */
    private boolean mIsMagnifyWhenTouched = true;

    /**
     * Upper bound for mProgressValue. setMax converts its long argument into this float.
     */
    private float mMaxProgress = 100;

    /**
     * Called only from touch handling; setProgress never notifies it.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    /** Progress of the last-time marker dot, negative to hide it */
    private float mLastTimeProgress;

    /**
     * Base color for the circle shadows, darkened through getDarkerColor before use.
     */
    private int shadowColor;
    /**
     * past progress drawable, used instead of the plain color
     * if mPastProgressRes is not 0.
     */
    private Bitmap mPastProgressBitmap;
    /**
     * Resource id for the past-progress bitmap; 0 selects a plain blue rect instead. The bitmap is
     * decoded once, on the first draw that needs it, and reused after that.
     */
    private int mPastProgressRes;

    /**
     * future progress drawable.
     * replaces mFutureProgressColor if mFutureProgressRes is not 0.
     */
    private Bitmap mFutureProgressBitmap;
    /** future progress drawable id */
    private int mFutureProgressRes;
    private int mRollerStyle = DRAWABLE_RES_MODE;

    public BCSeekBar(Context context) {
        super(context);
        mFutureProgressColor = getResources().getColor(R.color.black_level_5_e1e1e1);
        mRollerRes = R.drawable.wheel_selected;
        shadowColor = Utility.getResColor(R.color.shadow_color);
        mLastTimeProgress = -1;
        init();
    }

    public BCSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mFutureProgressColor = getResources().getColor(R.color.black_level_5_e1e1e1);
        mRollerRes = R.drawable.wheel_selected;
        shadowColor = Utility.getResColor(R.color.shadow_color);
        mLastTimeProgress = -1;
        init();
    }

    public BCSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFutureProgressColor = getResources().getColor(R.color.black_level_5_e1e1e1);
        mRollerRes = R.drawable.wheel_selected;
        shadowColor = Utility.getResColor(R.color.shadow_color);
        mLastTimeProgress = -1;
        init();
    }

    /**
     * The circles in onDraw use Paint.setShadowLayer, which hardware acceleration supports for
     * shapes only on newer platform levels. A software layer makes those shadows render.
     */
    private void init() {
        mPaint = new Paint();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Width comes from super.onMeasure; only the height is decided here. EXACTLY uses the given
     * size and UNSPECIFIED uses PRESSED_ROLLER_HEIGHT. Under AT_MOST a horizontal bar takes
     * min(PRESSED_ROLLER_HEIGHT, limit), for example with a 200 px limit, while a vertical bar
     * takes the whole limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureHeight;
        int measureWidth;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                measureHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                if (isVertical) {
                    measureHeight = heightSize;
                } else {
                    measureHeight = Math.min(PRESSED_ROLLER_HEIGHT, heightSize);
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                measureHeight = PRESSED_ROLLER_HEIGHT;
                break;
            default:
                measureHeight = 0;
                break;
        }
        measureWidth = getMeasuredWidth();
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating by -90 and then translating by -measuredHeight maps a drawn point (x, y) to
        // view point (y, measuredHeight - x). Drawn x = 0 lands on the bottom edge and progress
        // grows upward, which is why width and height are swapped below.
        if (isVertical) {
            canvas.rotate(-90);
            canvas.translate(-getMeasuredHeight(), 0);
        }
        super.onDraw(canvas);

        if (null == mRollerBgBitmap && mRollerStyle == DRAWABLE_RES_MODE) {
            mRollerBgBitmap = BitmapFactory.decodeResource(getResources(), mRollerRes);
        }
        // Clamping happens here, not in setProgress or setMax, so getProgress can return an
        // out-of-range value until the next draw.
        if (mProgressValue < 0) {
            mProgressValue = 0;
        } else if (mProgressValue > mMaxProgress) {
            mProgressValue = mMaxProgress;
        }
        if (mSecondProgress < 0) {
            mSecondProgress = 0;
        } else if (mSecondProgress > 100) {
            mSecondProgress = 100;
        }
        int width;
        int height;
        if (isVertical) {
            width = getMeasuredHeight();
            height = getMeasuredWidth();
        } else {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }
        // Nothing is drawn at zero size, such as before layout, though the roller bitmap has
        // already been decoded above.
        if (0 == width || 0 == height) {
            return;
        }
        int dip3 = Utility.dip2sp(3);
        // 画进度条线
        int progressLineTop = (height - PROGRESS_LINE_HEIGHT) / 2;
        int progressLineBottom = progressLineTop + PROGRESS_LINE_HEIGHT;
        // Example: with width 300, max 100 and progress 25, progressRatio is 0.25 and progressEnd
        // is 75. The past part covers 0..75, or 2*dip3..75 in white-ball mode, and the future part
        // covers 75..300.
        float progressRatio = 1.0f * mProgressValue / (mMaxProgress * 1.0f);
        int progressEnd = (int) ((width) * progressRatio);
        Rect destProgressLineRect = new Rect(mRollerStyle == WHITE_BALL_MODE ? 2 * dip3 : 0, progressLineTop,
                progressEnd, progressLineBottom);

        if (mPastProgressRes != 0) {
            if (null == mPastProgressBitmap) {
                mPastProgressBitmap = BitmapFactory.decodeResource(getResources(), mPastProgressRes);
            }
            // The source takes the same left fraction of the bitmap as the progress ratio, so the
            // past image is cropped rather than squeezed as progress changes. The future bitmap
            // below uses the matching right part.
            Rect srcRect = new Rect(mRollerStyle == WHITE_BALL_MODE ? 2 * dip3 : 0, 0,
                    (int) (mPastProgressBitmap.getWidth() * progressRatio),
                    mPastProgressBitmap.getHeight());
            canvas.drawBitmap(mPastProgressBitmap, srcRect, destProgressLineRect, mPaint);
        } else {
            mPaint.setColor(getResources().getColor(R.color.common_blue_text));
            canvas.drawRect(destProgressLineRect, mPaint);
        }

        Rect rightProgress = new Rect(progressEnd, progressLineTop, mRollerStyle == WHITE_BALL_MODE ? width - 2 * dip3 : width, progressLineBottom);
        if (mFutureProgressRes != 0) {
            if (null == mFutureProgressBitmap) {
                mFutureProgressBitmap = BitmapFactory.decodeResource(getResources(), mFutureProgressRes);
            }
            Rect srcRect = new Rect((int) (mFutureProgressBitmap.getWidth()
                    * mProgressValue / mMaxProgress), 0,
                    mFutureProgressBitmap.getWidth(), mFutureProgressBitmap.getHeight());
            canvas.drawBitmap(mFutureProgressBitmap, srcRect, rightProgress, mPaint);
        } else {
            mPaint.setColor(mFutureProgressColor);
            canvas.drawRect(rightProgress, mPaint);
        }
        // Second progress is drawn only where it passes the main progress. With width 300 and
        // progress end 75, second progress 50 gives end 150 and a gray rect over 75..150; second
        // progress 20 ends at 60, below 75, so nothing is drawn.
        int secondProgressEnd = (int) ((width) * mSecondProgress / 100);
        if (secondProgressEnd > progressEnd) {
            Rect secondProgress = new Rect(progressEnd, progressLineTop, secondProgressEnd, progressLineBottom);
            mPaint.setColor(getResources().getColor(R.color.gray_transplate));
            canvas.drawRect(secondProgress, mPaint);
        }


        // The marker dot is 3/5 of the pressed roller's diameter and uses the roller's range
        // formula, with its left edge pushed to at least dip3. It stays hidden while the value is
        // negative, as with the initial -1. The paint is reset afterwards so the fill style,
        // anti-aliasing and shadow do not carry into the roller.
        if (mLastTimeProgress >= 0) {
            /**
             * 非交互式的进条处理
             */
            int lastTimeRollerHeight = PRESSED_ROLLER_HEIGHT * 3 / 5;
            int rollerXRange = width - lastTimeRollerHeight;
            /**
             * 得到滚轮左边到父布局边界的距离
             */
            int rollerLeftToParentLeft = (int) (rollerXRange * mLastTimeProgress / mMaxProgress);
            if (rollerLeftToParentLeft < 0) {
                rollerLeftToParentLeft = 0;
            }
            int rollerTopToParentTop = (height - lastTimeRollerHeight) / 2;
            int shadow = (int) Utility.dip2px(3);
            mPaint.setColor(Utility.getResColor(R.color.gray_normal_bg));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            mPaint.setShadowLayer(shadow, -shadow/4, shadow/2, getDarkerColor(shadowColor));
            if (rollerLeftToParentLeft < dip3) {
                rollerLeftToParentLeft = dip3;
            }
            canvas.drawCircle(lastTimeRollerHeight / 2 + rollerLeftToParentLeft, lastTimeRollerHeight / 2
                    + rollerTopToParentTop, lastTimeRollerHeight / 2, mPaint);
            mPaint.reset();
        }
        /**
         * 滚轮的点击状态的高度
         */
        int showRollerHeight;
        // The roller is enlarged only while it is being dragged and magnification is enabled.
        if (mIsOnTouch && mIsMagnifyWhenTouched) {
            showRollerHeight = PRESSED_ROLLER_HEIGHT;
        } else {
            showRollerHeight = mUnpressedRollerHeight;
        }
        /**
         * 滚轮左边可以移动的范围
         */
        int rollerXRange = width - showRollerHeight;
        /**
         * 得到滚轮左边到父布局边界的距离
         */
        int rollerLeftToParentLeft = (int) (rollerXRange * mProgressValue / mMaxProgress);
        // Subtracting the roller size keeps the roller inside the view. With width 300 and a 30 px
        // roller, progress 50 of 100 gives left = 270 * 50 / 100 = 135, and full progress gives
        // 270, so the right edge meets 300.
        if (rollerLeftToParentLeft < 0) {
            rollerLeftToParentLeft = 0;
        }
        /**
         * 得到滚轮上边到父布局边界的距离
         */
        int rollerTopToParentTop = (height - showRollerHeight) / 2;

        // This square is built before the white-ball clamp below and is used only by the bitmap
        // roller.
        RectF destRollerRect = new RectF(rollerLeftToParentLeft, rollerTopToParentTop,
                rollerLeftToParentLeft + showRollerHeight,
                rollerTopToParentTop + showRollerHeight);
        // 画滚轮
        mPaint.reset();
        // The white ball uses the darkened shadow and the same dip3 minimum left offset as the
        // marker dot. Bitmap mode scales mRollerBgBitmap into destRollerRect.
        if (mRollerStyle == WHITE_BALL_MODE) {
            int dip2sp = (int) Utility.dip2px(3);

            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            mPaint.setShadowLayer(dip2sp, -dip2sp/4, dip2sp/2, getDarkerColor(shadowColor));
            if (rollerLeftToParentLeft < dip3) {
                rollerLeftToParentLeft = dip3;
            }
            canvas.drawCircle(showRollerHeight / 2 + rollerLeftToParentLeft,
                    showRollerHeight / 2 + rollerTopToParentTop,
                    showRollerHeight / 2, mPaint);
            mPaint.reset();
        } else {
            canvas.drawBitmap(mRollerBgBitmap, null, destRollerRect, mPaint);
            mPaint.reset();
        }
    }

    /**
     * @param color  input color.
     * @return darker color.
     */
    public static int getDarkerColor(int color) {
        // In HSV, saturation goes up by 0.1 and brightness down by 0.1. Color.HSVToColor(float[])
        // returns an opaque color, so the input's alpha is dropped.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.10f;
        color = Color.HSVToColor(hsv);
        return color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A vertical bar tests the distance from the bottom edge, matching the rotated
                // drawing. A miss returns false, so this view gets no more events from that
                // gesture and the bar does not jump to the touch point.
                if (isRollerTouched(isVertical ? getMeasuredHeight() - event.getY() : event.getX())) {
                    mIsOnTouch = true;
                    if (isVertical) {
                        mStartY = event.getY();
                    } else {
                        mStartX = event.getX();
                    }
                    mStartProgress = mProgressValue;
                    invalidate();
                    if (null != mOnSeekBarChangeListener) {
                        mOnSeekBarChangeListener.onStartTrackingTouch(this);
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetPx;
                float rollerRange;
                if (isVertical) {
                    float moveY = event.getY();
                    offsetPx = mStartY - moveY;
                    rollerRange = getRollerMoveYRange();
                } else {
                    float moveX = event.getX();
                    offsetPx = moveX - mStartX;
                    rollerRange = getRollerMoveXRange();
                }
                // The finger offset becomes progress through the unpressed move range, truncated
                // to an integer. With range 270, max 100 and start 20, a 54 px drag gives 20 + 54
                // / 270 * 100 = 40. Vertical offsets count upward, since the drawing is rotated.
                mProgressValue = (int) (mStartProgress + offsetPx / rollerRange * mMaxProgress);
                if (mProgressValue < 0) {
                    mProgressValue = 0;
                }
                if (mProgressValue > mMaxProgress) {
                    mProgressValue = mMaxProgress;
                }
                invalidate();
                if (null != mOnSeekBarChangeListener) {
                    // fromUser is always true here, because only touch moves reach this call.
                    mOnSeekBarChangeListener.onProgressChanged(this, (int) mProgressValue, true);
                }
                break;
            // Up and cancel both end the drag, and the roller shrinks back on the next draw.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                    mIsOnTouch = false;
                    invalidate();
                    if (null != mOnSeekBarChangeListener) {
                        mOnSeekBarChangeListener.onStopTrackingTouch(this);
                    }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Gets the value of roller move range.
     * @return value of roller move range.
     */
    private float getRollerMoveXRange() {
        // The unpressed roller size is used, so move mapping and the hit zone ignore magnification
        // even while the larger roller is drawn.
        return (getMeasuredWidth() - mUnpressedRollerHeight);
    }

    private float getRollerMoveYRange() {
        return (getMeasuredHeight() - mUnpressedRollerHeight);
    }

    /**
     * The hit zone starts at the roller's unpressed left position and spans PRESSED_ROLLER_HEIGHT,
     * with exclusive bounds. For example, range 270, max 100 and progress 50 give left 135, so
     * touches strictly between 135 and 135 + PRESSED_ROLLER_HEIGHT count.
     */
    private boolean isRollerTouched(float oriX) {
        boolean isRollerTouched;
        if ((mProgressValue < 0) || (mProgressValue > mMaxProgress)) {

            isRollerTouched = false;

        } else {
            int roolerLeft = (int) ((mProgressValue / mMaxProgress)
                    * (isVertical ? getRollerMoveYRange() : getRollerMoveXRange()));
            int roolerRight = roolerLeft + PRESSED_ROLLER_HEIGHT;
            if ((oriX > roolerLeft) && (oriX < roolerRight)) {
                isRollerTouched = true;
            } else {
                isRollerTouched = false;
            }
        }

        return isRollerTouched;
    }

    /**
     * Stores the value without clamping it or telling the listener; onDraw clamps it on the next
     * pass.
     */
    public void setProgress(int progress) {
        this.mProgressValue = progress;
        invalidate();
    }

    /**
     * There is no invalidate here; the style applies at the next draw.
     */
    public void setRollerStyle(@RollerStyle int style) {
        mRollerStyle = style;
    }

    public float getProgress() {
        return mProgressValue;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener ll) {
        this.mOnSeekBarChangeListener = ll;
    }

    /**
     * Gives the bottom of the progress line in view coordinates for a horizontal bar. For example,
     * height 40 and a 6 px line give 20 + 3 = 23, the same as onDraw's (40 - 6) / 2 + 6.
     */
    public int getProgressViewBottom() {
        return getMeasuredHeight() / 2 + PROGRESS_LINE_HEIGHT / 2;
    }

    /**
     * Set the color of the not yet reached part of the progress bar.
     *
     * @param leftProgressColor the color value
     */
    public void setLeftProgressColor(int leftProgressColor) {
            this.mFutureProgressColor = leftProgressColor;
    }

    /**
     * Keeps the unpressed roller no larger than the pressed one, which also keeps the move range
     * at least width minus PRESSED_ROLLER_HEIGHT.
     */
    public void setUnpressedRollerHeight(int unpressedRollerHeight) {
        mUnpressedRollerHeight = unpressedRollerHeight;
        if (mUnpressedRollerHeight > PRESSED_ROLLER_HEIGHT) {
            mUnpressedRollerHeight = PRESSED_ROLLER_HEIGHT;
        }
    }

    public void setRollerRes(int rollerRes) {
        mRollerRes = rollerRes;
    }

    /**
     * Sets the maximum progress value.
     *
     * @param max maximum progress
     */
    public void setMax(long max) {
        // The current progress is not rescaled or clamped here; the new ratio takes effect on the
        // next draw or touch.
        this.mMaxProgress = max;
    }

    public float getMaxProgress() {
        return mMaxProgress;
    }

    public void setIsMagnifyWhenTouched(boolean isMagnifyWhenTouched) {
        mIsMagnifyWhenTouched = isMagnifyWhenTouched;
    }

    public void setFutureProgressRes(int res) {
        mFutureProgressRes = res;
    }

    public void setPastProgressRes(int res) {
        mPastProgressRes = res;
    }

    /**
     * 置第二进度。
     *
     * @param second  第二进度。
     */
    public void setSecondProgress(float second) {
        // The value is in percent of the bar (0..100), unaffected by setMax, and no redraw is
        // requested.
        mSecondProgress = second;
    }

    /**
     * A negative value hides the marker dot, and the bar redraws at once.
     */
    public void setLastTimeProgress(float timeProgress) {
        mLastTimeProgress = timeProgress;
        invalidate();
    }

    /**
     * Switches both the drawing rotation and the touch axis. No relayout is requested, so
     * onMeasure's vertical AT_MOST rule applies only at the next measure.
     */
    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    /**
     * onTouchEvent calls these: start on a down that hits the roller, change on each move with the
     * truncated integer progress, and stop on up or cancel.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(BCSeekBar seekBar);

        void onStopTrackingTouch(BCSeekBar seekBar);
    }

}
