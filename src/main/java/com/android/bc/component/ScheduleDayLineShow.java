/*
 * Draws a vertical strip of 24 equal bands, one per hour of a day, each filled with a colour
 * chosen from that hour's value in a list kept as passed. Setting the list requests a redraw, and
 * getHourIndex maps a y coordinate back to a band using the same band height.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment;

import java.util.List;

public class ScheduleDayLineShow extends View {
    private static final String TAG = "ScheduleDayLine";

    private int mEnableZoneColor;
    private Paint mPaint;
    private List<Integer> mHoursOfDayEnableList;

    public ScheduleDayLineShow(Context context) {
        super(context);
        initView();
    }

    public ScheduleDayLineShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScheduleDayLineShow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only a list of exactly 24 entries is painted; a null or other-sized list is logged and
        // nothing is drawn beyond the base view.
        if (null != mHoursOfDayEnableList && 24 == mHoursOfDayEnableList.size()) {
            // Integer division: a 500 px view gives 20 px bands, so the bottom 20 px stay
            // unpainted.
            int oneHourHeight = getOneHourHeight();
            for (int i = 0; i < mHoursOfDayEnableList.size(); i++) {
                int topY = i * oneHourHeight;
                // Value -1 uses the disabled colour, 2 the timing colour, and every other value, 0
                // and 1 included, the alarm colour.
                if (mHoursOfDayEnableList.get(i) == -1) {
                    mPaint.setColor(BaseScheduleFragment.DISABLE_ZONE_COLOR);
                } else if (mHoursOfDayEnableList.get(i) == 2) {
                    mPaint.setColor(BaseScheduleFragment.TIMING_ZONE_COLOR);
                } else {
                    mPaint.setColor(BaseScheduleFragment.ALARM_ZONE_COLOR);
                }

                canvas.drawRect(0, topY, getMeasuredWidth(), topY + oneHourHeight, mPaint);
            }
        } else {
            Log.e(TAG, "(onDraw) --- null == mHoursOfDayEnableList || 24 != mHoursOfDayEnableList.size()");
        }

    }

    public int getOneHourHeight() {
        return getMeasuredHeight() / (mHoursOfDayEnableList.size());
    }

    /**
     * With 20 px bands: y 130 gives 6.5, cut to 6; y -25 gives -1, raised to 0; y 600 gives 30,
     * lowered to 23.
     */
    public int getHourIndex(float y) {
        int index = (int) (y / getOneHourHeight());
        if (index < 0) {
            index = 0;
        }
        if (index > 23) {
            index = 23;
        }
        return index;
    }

    public int getEnableZoneColor() {
        return mEnableZoneColor;
    }

    public void setEnableZoneColor(int mEnableZoneColor) {
        this.mEnableZoneColor = mEnableZoneColor;
    }

    public List<Integer> getHoursOfDayEnableList() {
        return mHoursOfDayEnableList;
    }

    public void setHoursOfDayEnableList(List<Integer> hoursOfDayEnableList) {
        this.mHoursOfDayEnableList = hoursOfDayEnableList;
        postInvalidate();
    }

}
