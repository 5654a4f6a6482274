/*
 * Draws one day as 24 stacked hour cells and lets the user pick a contiguous range of hours by
 * pressing and dragging in the cell column. The hour list supplied by setHoursOfDayEnableList
 * holds one code per hour, -1 drawn as disabled, 2 as timing and anything else as alarm; nothing
 * is drawn until it has exactly 24 entries. Touches turn y positions into hour indexes through the
 * measured height divided by 24, filling mSelList, which is kept sorted and gap-free. Each change
 * redraws and reports the selection with its centre y to the OnSelHourChangeListener;
 * enableSelectedHours and disableSelectedHours then write a code into the selected hours of the
 * same list.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDayLineEdit extends View {

    private final static String TAG = "ScheduleDayLine";

    private float radius = Utility.getResDimention(R.dimen.dp_12);

    private Paint mPaint;

    private float mBubbleWidth;

    /**
     * Sorted hour indexes from 0 to 23 with no gaps, e.g. [3, 4, 5]; an empty list means nothing
     * is selected.
     */
    private List<Integer> mSelList = new ArrayList<>();

    /**
     * True from a press inside the hour column until release or cancel; drag events are used only
     * while it is set.
     */
    private boolean mIsInChoosing;

    public static final int PADDING = 2;

    public static final float HOUR_ZONE_MARGIN_LEFT = Utility.getResDimention(R.dimen.dp_71);

    public static final float ONE_HOUR_WIDTH = Utility.getResDimention(R.dimen.dp_100);

    public static final float mShadowSize = Utility.getResDimention(R.dimen.dp_3);

    public static final int SHADOW_COLOR = Utility.getResColor(R.color.shadow_color);

    public static final float RADIUS = Utility.dip2px(12);

    private Path mPath;

    private OnSelHourChangeListener mOnSelHourChangeListener;

    /**
     * Stored by reference, so enableSelectedHours and disableSelectedHours change the caller's
     * list as well.
     */
    private List<Integer> mHoursOfDayEnableList;

    public ScheduleDayLineEdit(Context context) {
        super(context);
        initView();
    }

    public ScheduleDayLineEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScheduleDayLineEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == mHoursOfDayEnableList || 24 != mHoursOfDayEnableList.size()) {
            Log.e(TAG, "(onDraw) --- null == mHoursOfDayEnableList || 24 != mHoursOfDayEnableList.size()");
            return;
        }

        // Integer height per hour: a 970 px tall view gives 970 / 24 = 40, so the cells cover 960
        // px.
        int oneHourHeight = getOneHourHeight();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 从0点到24点，依次画出一小时的区域
        resetPaint(mPaint);
        for (int i = 0; i < mHoursOfDayEnableList.size(); ++i) {
            // Each cell is inset by PADDING at top and bottom, leaving a small gap between
            // neighbouring hours.
            int top = oneHourHeight * i;

            // 按小时类型选择颜色
            if (mHoursOfDayEnableList.get(i) == -1) {
                mPaint.setColor(BaseScheduleFragment.DISABLE_ZONE_COLOR);
            } else if (mHoursOfDayEnableList.get(i) == 2) {
                mPaint.setColor(BaseScheduleFragment.TIMING_ZONE_COLOR);
            } else {
                mPaint.setColor(BaseScheduleFragment.ALARM_ZONE_COLOR);
            }
            canvas.drawRect(HOUR_ZONE_MARGIN_LEFT,
                    top + PADDING, HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH,
                    top + oneHourHeight - PADDING, mPaint);
        }

        // 选中状态的框
        if (null != mSelList && mSelList.size() > 0) {
            float lineWidth = Utility.getResDimention(R.dimen.dp_2);

            // The frame spans from the first to the last selected hour and is inset by half the
            // stroke width so the stroke stays inside that span; for [3, 4, 5] at 40 px with a 2
            // px line that is 121 to 239.
            float top = oneHourHeight * mSelList.get(0) + lineWidth / 2.0f;
            float bottom = oneHourHeight * (mSelList.get(mSelList.size() - 1) + 1) - lineWidth / 2.0f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(lineWidth);
            mPaint.setColor(Utility.getResColor(R.color.common_blue));
            canvas.drawRect(HOUR_ZONE_MARGIN_LEFT, top,
                    HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH, bottom, mPaint);
        }

        // 侧边时间刻度
        for (int i = 0; i < 25; i++) {
            boolean isLongScaleLine = i % 6 == 0;
            mPaint.setColor(isLongScaleLine ?
                    Utility.getResColor(R.color.black_level_one_333333) : Utility.getResColor(R.color.black_level_5_e1e1e1));

            float stopX = HOUR_ZONE_MARGIN_LEFT - Utility.getResDimention(R.dimen.dp_7);
            float startX = stopX - (isLongScaleLine ? Utility.getResDimention(R.dimen.dp_17) : Utility.getResDimention(R.dimen.dp_10));

            float height = i * oneHourHeight;

            float scaleLineSize = isLongScaleLine ? Utility.getResDimention(R.dimen.dp_1) : 2.0f;
            mPaint.setStrokeWidth(scaleLineSize);
            canvas.drawLine(startX, height, stopX, height, mPaint);
        }

        resetPaint(mPaint);
        float textSize = Utility.sp2px(11);
        mPaint.setColor(Utility.getResColor(R.color.black_level_one_333333));
        mPaint.setTextSize(textSize);
        float textX = Utility.getResDimention(R.dimen.dp_12);
        // Text is drawn at its baseline, so 00:00 sits at y = textSize to stay inside the top, the
        // middle labels are shifted by half the text size, and 24:00 ends at the bottom edge.
        canvas.drawText("00:00", textX, textSize, mPaint);
        canvas.drawText("06:00", textX, 6 * oneHourHeight + textSize / 2.0f, mPaint);
        canvas.drawText("12:00", textX, 12 * oneHourHeight + textSize / 2.0f, mPaint);
        canvas.drawText("18:00", textX, 18 * oneHourHeight + textSize / 2.0f, mPaint);
        canvas.drawText("24:00", textX, oneHourHeight * 24, mPaint);
    }

    /**
     * Returns 0 until the hour list has exactly 24 entries.
     */
    private int getOneHourHeight() {
        int result = 0;

        if (null != mHoursOfDayEnableList && 24 == mHoursOfDayEnableList.size()) {
            result = getMeasuredHeight() / mHoursOfDayEnableList.size();
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the x coordinate is checked, so any press within the cell column starts a
                // new selection, dropping the old one.
                boolean isInHourZone = isInHourZone(event.getX(), event.getY());
                if (isInHourZone) {
                    mSelList.clear();
                    mIsInChoosing = true;
                    float y = event.getY();
                    selectHour(y);
                    // Stops the parent from taking over the gesture, so a drag extends the
                    // selection instead of scrolling the parent.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // Returning false on the press means this view gets no further events of that
                    // gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsInChoosing = false;
                // Hands touch handling back to the parent once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // 按住后滑动
                if (mIsInChoosing) {
                    selectHour(event.getY());
                } else {
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * 选中区域是否在小时区域
     * @param x x坐标
     * @param y y坐标
     * @return 是否在小时区域
     */
    private boolean isInHourZone(float x, float y) {
        return x > HOUR_ZONE_MARGIN_LEFT &&
                x < HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH;
    }

    /**
     * 根据手指位置，选中某小时
     *
     * @param y 手指位置
     */
    private void selectHour(float y) {
        // Truncates the position to an hour index: y = 130 with 40 px hours gives 3.
        int newIndex = (int) (y / getOneHourHeight());

        if (newIndex < 0 || newIndex >= 24) {
            return;
        }

        // A hour already in the list changes nothing, so within one gesture the selection only
        // grows.
        if (mSelList.contains(newIndex)) {
            return;
        }

        int validSize = mSelList.size();
        // Inserts before the first larger index to keep the list sorted; if none is larger, the
        // add below appends it.
        for (int i = 0; i < validSize; i++) {
            if (mSelList.get(i) > newIndex) {
                mSelList.add(i, newIndex);
                break;
            }
        }

        if (!mSelList.contains(newIndex)) {
            mSelList.add(newIndex);
        }

        // 选中的时间段要连续
        if (mSelList.size() > 1) {
            int max = mSelList.get(mSelList.size() - 1);
            int min = mSelList.get(0);
            // A jump leaves a gap: [3] then y in hour 6 gives [3, 6], size 2 against 6 - 3 + 1 =
            // 4, so the list is rebuilt as [3, 4, 5, 6].
            if (mSelList.size() != max - min + 1) {
                mSelList.clear();
                for (int i = min; i <= max; i++) {
                    mSelList.add(i);
                }
            }
        }
        invalidate();

        if (mOnSelHourChangeListener != null) {
            mOnSelHourChangeListener.onSelHourChange(mSelList, getSelCenter());
        }
    }

    /**
     * Writes scheduleType into every selected hour inside the list's bounds and redraws; the hour
     * list must already be set.
     */
    public void enableSelectedHours(int scheduleType) {
        for (int i = 0; i < mSelList.size(); ++i) {
            Integer val = mSelList.get(i);
            if (val >= 0 && val < mHoursOfDayEnableList.size()) {
                mHoursOfDayEnableList.set(mSelList.get(i), scheduleType);
            }
        }
        invalidate();
    }

    public void disableSelectedHours() {
        for (int i = 0; i < mSelList.size(); ++i) {
            Integer val = mSelList.get(i);
            if (val >= 0 && val < mHoursOfDayEnableList.size()) {
                // -1 is the code onDraw paints with the disable colour.
                mHoursOfDayEnableList.set(mSelList.get(i), -1);
            }
        }
        invalidate();
    }

    public void setOnSelHourChangeListener(OnSelHourChangeListener onChangeListener) {
        mOnSelHourChangeListener = onChangeListener;
    }

    /**
     * 重设paint
     *
     * @param paint 需要重设的paint
     */
    private void resetPaint(Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
    }

    /**
     * Raises saturation and lowers brightness by 0.1 each with hue unchanged; the result is
     * opaque, since colorToHSV drops alpha.
     */
    public static int getDarkerColor(int color) {
        float[] f = new float[3];
        Color.colorToHSV(color, f);
        //f[0] the range is [0, 360]
        //f[1] the range is [0, 1]
        //f[2] the range is [0, 1]
        f[1] += 0.1f;
        f[2] -= 0.1f;
        return Color.HSVToColor(f);
    }


    public List<Integer> getHoursOfDayEnableList() {
        return mHoursOfDayEnableList;
    }

    /**
     * onDraw draws nothing unless this list has exactly 24 entries.
     */
    public void setHoursOfDayEnableList(List<Integer> hoursOfDayEnableList) {
        mHoursOfDayEnableList = hoursOfDayEnableList;
    }

    /**
     * Replaces the selection list; touch handling and the enable and disable methods then work on
     * the given list.
     */
    public void setSelList(List<Integer> selList) {
        mSelList = selList;
    }

    /**
     * 获取选中区域中间的y坐标
     *
     * @return y坐标
     */
    public int getSelCenter() {
        // Half the height is used when nothing is selected. The centre is taken over the span from the top of the
        // first hour to the bottom of the last hour. For [3, 4, 5] at 40 px, that gives (120 + 240) /
        // 2 = 180.
        int selCenter = getMeasuredHeight() / 2;

        int oneHourHeight = getOneHourHeight();
        if (mSelList.size() > 0 && mSelList.size() <= 24) {
            int borderTop = oneHourHeight * mSelList.get(0);
            int borderBottom = oneHourHeight * (mSelList.get(mSelList.size() - 1) + 1);
            selCenter = (borderTop + borderBottom) / 2;
        }
        return selCenter;
    }

    public List<Integer> getSelList() {
        return mSelList;
    }

    public float getBubbleRectWidth() {
        return mBubbleWidth;
    }

    public interface OnSelHourChangeListener {

        void onSelHourChange(List<Integer> selList, int selCenter);
    }
}
