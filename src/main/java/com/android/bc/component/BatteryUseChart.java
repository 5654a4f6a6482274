/*
 * Draws a line chart of daily battery percentage over a date range, with a touch-selectable focus
 * point. setDates takes a map from day to percentage, finds the earliest and latest keys, builds
 * Spot objects sorted by date and focuses the latest day. onLayout turns the measured size into
 * row heights and horizontal positions. onDraw derives the per-day spacing, has each Spot compute
 * its pixel position, then draws the grid, axis, labels and polyline. A single Paint is reset and
 * reconfigured by each drawing step, so the order of the draw calls decides what each step
 * inherits.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

public class BatteryUseChart extends View {
    private static final int TEXT_COLOR = 0xff777777;
    private Paint mPaint;
    private PathEffect mEffects;
    private int mPercentageLineX;
    private int mPercentageTextX;
    private int mPercentageLineWidth;
    /**
     * Vertical pixel positions of the 100% grid line, the 0% grid line and the date axis.
     */
    private int mHundredY;
    private int mZeroY;
    private int mBottomY;
    private int mRowHeight;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Keys are the days; values are percentages, 0 to 100 in chart terms.
     */
    private Map<Calendar, Integer> mBatteryUsageMap;
    private Calendar mFirstDay;
    private Calendar mLastDay;
    private int mBottomWidth;
    private int mBottomX;
    private int mDateTextY;
    private ArrayList<Spot> mSpots;
    private float downX;
    private long downTime;
    /**
     * Horizontal pixels between two consecutive days, recomputed on every draw.
     */
    private int mDayWidthDiff;
    private Path mPath;
    /**
     * Date of the highlighted spot; setDates sets it to the last day and touches change it.
     */
    private Calendar mFocusDate;
    private Spot mFocusSpot;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd", Locale.US);
    private TextPaint mTextPaint;

    public BatteryUseChart(Context context) {
        super(context);
        init(context);
    }

    public BatteryUseChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public BatteryUseChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Shadow layers on shapes, used for the focus marker, render only with software drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint();
        resetPaint();
        // Dashes of 15 px followed by gaps of 15 px.
        mEffects = new DashPathEffect(new float[]{15, 15, 15, 15}, 0);
        mPath = new Path();
        mTextPaint = new TextPaint();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
        // Height 340 gives rows of 40, so 100% is at 80, 0% at 280, the axis at 300 and the date
        // text at 332.
        mRowHeight = (int) (mViewHeight / 8.5F);
        mHundredY = mRowHeight * 2;
        mZeroY = mRowHeight * 7;
        mBottomY = (int) (mZeroY + 0.5F * mRowHeight);
        // Horizontal positions scale with a 345-unit reference width: width 690 gives label x 42,
        // grid from 116 spanning 518, and axis from 100 spanning 550.
        mPercentageTextX = mViewWidth * 21 / 345;
        mPercentageLineX = mViewWidth * 58 / 345;
        mPercentageLineWidth = mViewWidth * 259 / 345;
        mBottomX = mViewWidth * 50 / 345;
        mBottomWidth = mViewWidth * 275 / 345;
        mDateTextY = (int) (mBottomY + 0.8F * mRowHeight);

    }

    @Override
    protected void onDraw(Canvas canvas) {
       // The grid width is split by the day count between the first and last day; 518 px over 6
       // days gives 86 px per day after integer division.
       if (mFirstDay != null && mLastDay != null) {
           if(mFirstDay != mLastDay)
             mDayWidthDiff = mPercentageLineWidth / differentDays(mFirstDay, mLastDay);
           else
               mDayWidthDiff = mPercentageLineWidth ;
       }
        // Positions depend on layout values and on the spacing above, so they are refreshed here
        // rather than in setDates.
        if (mSpots != null) {
            for (Spot item : mSpots) {
                item.onMeasure();
            }
        }
        // Clears the dash, shadow and colour left by the previous frame.
        resetPaint();
        drawLinesOfEveryTwentyPercent(canvas);
        mPaint.setColor(0xffe1e1e1);
        canvas.drawLine(mBottomX, mBottomY, mBottomX + mBottomWidth, mBottomY, mPaint);
        mPaint.setColor(TEXT_COLOR);
        mPaint.setTextSize(dip2px(8));
        canvas.drawText(Utility.getResString(R.string.battery_for_go_page_statistics_remaining_power), mPercentageTextX, mRowHeight, mPaint);
        mPaint.setTextSize(dip2px(14));
        // With no spots, only the centred no-data message is drawn below the grid.
        if (mSpots != null && !mSpots.isEmpty()) {
            drawAroundTexts(canvas);
            drawSpots(canvas);
        } else {
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(Utility.getResString(R.string.battery_for_go_page_statistics_no_data), getMeasuredWidth()/2, getMeasuredHeight()/2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSpots != null && !mSpots.isEmpty()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    downX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap counts only if it lasts under 300 ms and moves under 10 px; it selects
                    // the first spot whose 10dp square holds the point.
                    if (System.currentTimeMillis() - downTime < 300 && Math.abs(event.getX() - downX) < 10) {
                        for (Spot item : mSpots) {
                            if (item.pointInside(event.getX(), event.getY())) {
                                mFocusSpot = item;
                                mFocusDate = item.date;
                                invalidate();
                                break;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging selects by x alone, so the finger need not be near the line
                    // vertically.
                    for (Spot item : mSpots) {
                        if (item.xInside(event.getX())) {
                            mFocusSpot = item;
                            mFocusDate = item.date;
                            break;
                        }
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
        }
        // Always consumes the event so later moves and the up of the same gesture keep arriving.
        return true;

    }


    private void drawSpots(Canvas canvas) {
        if (mSpots != null && !mSpots.isEmpty()) {
            // Spots are already in date order from setDates, so the path runs left to right.
            mPath.reset();
            mPath.moveTo(mSpots.get(0).x, mSpots.get(0).y);
            for (int i = 1; i < mSpots.size(); i++) {
                mPath.lineTo(mSpots.get(i).x, mSpots.get(i).y);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0xff009de1);
            mPaint.setStrokeWidth(dip2px(1));
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(mPath, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            // Every spot except the focused one gets a small dot; the focused spot is found by
            // date and drawn larger below.
            for (Spot item : mSpots) {
                if (item.date.equals(mFocusDate)) {
                    mFocusSpot = item;
                } else {
                    canvas.drawCircle(item.x, item.y, dip2px(2), mPaint);
                }
            }
            // Larger dot, dashed drop line to the axis, then a white shadowed circle on the axis;
            // setShadowPaint resets the paint, which also clears the dash.
            if (mFocusSpot != null) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mFocusSpot.x, mFocusSpot.y, dip2px(5), mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setPathEffect(mEffects);
                mPaint.setStrokeWidth(2);
                canvas.drawLine(mFocusSpot.x, mFocusSpot.y, mFocusSpot.x, mBottomY, mPaint);
                setShadowPaint(mPaint);
                canvas.drawCircle(mFocusSpot.x, mBottomY, dip2px(10), mPaint);
            }

        }
    }

    private Paint setShadowPaint(Paint paint) {
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setShadowLayer(dip2px(2), 0, dip2px(1), getDarkerColor(0xffe1e1e1));
        return paint;
    }

    /**
     * Raises saturation and lowers brightness by 0.1 each; the grey 0xe1 (value 225/255 ≈ 0.88)
     * becomes value ≈ 0.78 with saturation 0.1 at hue 0.
     */
    public int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] + 0.1f;
        hsv[2] = hsv[2] - 0.1f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Returns cal2 minus cal1 in days by day-of-year. When years differ, the earlier year's length
     * is added to the later date: day 2 becomes 2 + 365 = 367, giving 3 against day 364. Null
     * input gives 0; cal2 before cal1 gives a negative count.
     */
    private int differentDays(Calendar cal1, Calendar cal2) {
        int day1 = 0;
        int day2 = 0;
        if (cal1 != null && cal2 != null) {
            day1 = cal1.get(Calendar.DAY_OF_YEAR);
            day2 = cal2.get(Calendar.DAY_OF_YEAR);

            int year1 = cal1.get(Calendar.YEAR);
            int year2 = cal2.get(Calendar.YEAR);
            if (year1 != year2) //不同年: 只加上较早那一年的天数
            {
                int smallerYear = year2 > year1 ? year1 : year2;
                int timeDistance;
                // Leap year: divisible by 4 but not by 100, or divisible by 400.
                if (smallerYear % 4 == 0 && smallerYear % 100 != 0 || smallerYear % 400 == 0) {
                    timeDistance = 366;
                } else //不是闰年
                {
                    timeDistance = 365;
                }

                day1 = year1 > year2 ? (day1 + timeDistance) : day1;
                day2 = year2 > year1 ? (day2 + timeDistance) : day2;
            }
        }
        return day2 - day1;
    }

    /**
     * The first date is left-aligned at the axis start, since resetPaint left the alignment at
     * LEFT. The last date is right-aligned at the axis end. An ellipsis marks the middle when more
     * than one day lies between them.
     */
    private void drawAroundTexts(Canvas canvas) {
        if (mFirstDay != null && mLastDay != null) {
            canvas.drawText(timeFormat.format(mFirstDay.getTime()), mBottomX, mDateTextY, mPaint);
            if (mFirstDay != mLastDay) {
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(timeFormat.format(mLastDay.getTime()), mBottomX + mBottomWidth, mDateTextY, mPaint);
            }
            if (differentDays(mFirstDay, mLastDay) > 1) {
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("...", mBottomX + mBottomWidth / 2, mDateTextY, mPaint);
            }
            // The blue colour set here stays on the paint for drawSpots.
            mPaint.setColor(0xff009de1);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            // Header label such as "05/14 - 62%", right-aligned at the end of the grid; it reads
            // mFocusDate, which setDates assigns.
            String time = timeFormat.format(mFocusDate.getTime()) + " - " + String.valueOf(mBatteryUsageMap.get(mFocusDate)) + "%";
            float timeWidth = mPaint.measureText(time);
            // Legend dot placed 10dp left of the label's start and 7dp above its baseline.
            canvas.drawCircle(mPercentageLineX + mPercentageLineWidth - timeWidth - dip2px(10), mRowHeight - dip2px(7), dip2px(4), mPaint);
            canvas.drawText(time, mPercentageLineX + mPercentageLineWidth, mRowHeight, mPaint);
        }
    }


    /**
     * The local variable names the same object as the field.
     */
    private Paint resetPaint() {
        Paint mPaint = this.mPaint;
        this.mPaint.reset();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(dip2px(14));
        return mPaint;
    }

    private void drawLinesOfEveryTwentyPercent(Canvas canvas) {
        mPaint.setPathEffect(mEffects);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xffe1e1e1);
        // Six dashed lines, one per row from 100% down to 0%.
        for (int j = 0; j < 6; j++) canvas.drawLine(mPercentageLineX, j * mRowHeight + mHundredY, mPercentageLineX + mPercentageLineWidth, j * mRowHeight + mHundredY, mPaint);
        mPaint.setPathEffect(null);
        mPaint.setColor(TEXT_COLOR);
        mPaint.setStyle(Paint.Style.FILL);
        // Labels 0 to 100 in steps of 20 run upward from the 0% line, lowered by 7dp to sit
        // centred on their lines.
        for (int i = 0; i < 6; i++) canvas.drawText(String.valueOf(i * 20), mPercentageTextX, (int) (mZeroY - i * mRowHeight + dip2px(7)), mPaint);
    }

    /**
     * Density 3 turns 10dp into 30.5; the half is for callers that truncate to int.
     */
    public float dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    /**
     * A null map returns after clearing the range and redrawing, without rebuilding the spots.
     */
    public void setDates(Map<Calendar, Integer> batteryUsageMap) {
        mLastDay = null;
        mFirstDay = null;
        mBatteryUsageMap = batteryUsageMap;
        if (mBatteryUsageMap == null) {
            invalidate();
            return;
        }
        for (Calendar item : mBatteryUsageMap.keySet()) {
            // The first key seeds both ends of the range; later keys widen it by Calendar instant
            // comparison.
            if (mFirstDay == null || mLastDay == null) mLastDay = mFirstDay = item;
            if (item.compareTo(mFirstDay) < 0) {
                mFirstDay = item;
                continue;
            }
            if (item.compareTo(mLastDay) > 0) mLastDay = item;
        }
        mFocusDate = mLastDay;
        mSpots = new ArrayList<>();
        for (Calendar item : mBatteryUsageMap.keySet()) {
            Integer i = mBatteryUsageMap.get(item);
            mSpots.add(new Spot(item, i));
        }
        Collections.sort(mSpots, new Comparator<Spot>() {
                    @Override
                    public int compare(Spot lhs, Spot rhs) {
                        return lhs.date.compareTo(rhs.date);
                    }
                }
        );
        invalidate();
    }

    /**
     * One plotted day; x and y are pixel coordinates set by onMeasure.
     */
    private class Spot {
        private final Calendar date;
        private int percentage;
        private int x, y;

        private Spot(Calendar date, int percentage) {
            this.date = date;
            this.percentage = percentage;
        }

        private void onMeasure() {
            // x is the grid start plus the spacing times the days since the first day. y drops
            // from the 0% line by a share of five rows: rows of 40 at 60% give 280 - 200*60/100 =
            // 160.
            x = mPercentageLineX + mDayWidthDiff * differentDays(mFirstDay, date) ;
            Log.d("ContentValues", "onMeasure: mPercentageLineX = "+mPercentageLineX + "-- mDayWidthDiff * differentDays(mFirstDay, date) = "+mDayWidthDiff * differentDays(mFirstDay, date)+"--x = "+x);
            y = mZeroY - ((5 * mRowHeight) * percentage / 100);
        }

        /**
         * True within a 10dp square around the spot; xInside checks only the horizontal distance.
         */
        private boolean pointInside(float lx, float ly) {
            return Math.abs(lx - x) < dip2px(10) && Math.abs(ly - y) < dip2px(10);
        }

        private boolean xInside(float lx) {
            return Math.abs(lx - x) < dip2px(10);
        }
    }
}
