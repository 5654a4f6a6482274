// Stand-in for the app's own build of material-calendarview's MaterialCalendarView (the served 1.4.3 lacks its highlighted days and text colours): one month of day cells.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month as rows of seven day cells under its title. Highlighted days are drawn in the highlight
 * colour; the others can be made unclickable. A tap selects a day; the month changes with
 * goToPrevious, goToNext and setCurrentDate.
 */
public class MaterialCalendarView extends LinearLayout {
    private static final int CELL_HEIGHT_DP = 40;

    private final TextView mTitle;
    private final LinearLayout mDays;
    /** Any day of the month shown. */
    private CalendarDay mCurrentDate = CalendarDay.today();
    private CalendarDay mSelectedDate;
    private List<CalendarDay> mHighlightDates = new ArrayList<>();
    private boolean mIsUnhighlightDatesClickable = true;
    private boolean mIsDynamicHeight;
    private int mSelectionColor = Color.BLUE;
    private int mNormalTextColor = Color.GRAY;
    private int mHighLightTextColor = Color.BLACK;
    private OnDateSelectedListener mDateListener;
    private OnMonthChangedListener mMonthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextColor(Color.BLACK);
        addView(mTitle, LayoutParams.MATCH_PARENT, dp(CELL_HEIGHT_DP));
        mDays = new LinearLayout(context);
        mDays.setOrientation(VERTICAL);
        addView(mDays, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        refresh();
    }

    public void setSelectionColor(int color) {
        mSelectionColor = color;
        refresh();
    }

    public void setNormalTextColor(int color) {
        mNormalTextColor = color;
        refresh();
    }

    public void setHighLightTextColor(int color) {
        mHighLightTextColor = color;
        refresh();
    }

    /** With dynamic height only the weeks the month needs are shown, else always six. */
    public void setDynamicHeightEnabled(boolean isEnabled) {
        mIsDynamicHeight = isEnabled;
        refresh();
    }

    public void setHighLightDate(List<CalendarDay> dates) {
        mHighlightDates = dates == null ? new ArrayList<CalendarDay>() : new ArrayList<>(dates);
        refresh();
    }

    public void setIsUnhighlightDatesClickable(boolean isClickable) {
        mIsUnhighlightDatesClickable = isClickable;
        refresh();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        mDateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        mMonthListener = listener;
    }

    /**
     * useSmoothScroll is ignored here, while the library uses it to animate its month pager to the
     * new month.
     */
    public void setCurrentDate(CalendarDay day, boolean useSmoothScroll) {
        if (day != null) {
            mCurrentDate = day;
            refresh();
        }
    }

    public void setSelectedDate(Calendar calendar) {
        mSelectedDate = calendar == null ? null : CalendarDay.from(calendar);
        refresh();
    }

    public CalendarDay getSelectedDate() {
        return mSelectedDate;
    }

    public void goToPrevious() {
        moveMonth(-1);
    }

    public void goToNext() {
        moveMonth(1);
    }

    /**
     * No minimum or maximum date limits the move here, unlike the library, whose goToPrevious and
     * goToNext stop at the ends of its date range.
     */
    private void moveMonth(int months) {
        Calendar month = mCurrentDate.getCalendar();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, months);
        mCurrentDate = CalendarDay.from(month);
        refresh();
        if (mMonthListener != null) {
            mMonthListener.onMonthChanged(this, mCurrentDate);
        }
    }

    private void refresh() {
        if (mDays == null) {
            return;
        }
        Calendar first = mCurrentDate.getCalendar();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The title here is plain year and month digits, with no arrow buttons or weekday labels,
        // both of which the library's calendar shows.
        mTitle.setText(String.format("%tY-%<tm", first));
        int lead = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        int dayCount = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        int weeks = mIsDynamicHeight ? (lead + dayCount + 6) / 7 : 6;
        mDays.removeAllViews();
        for (int week = 0; week < weeks; week++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                int day = week * 7 + i - lead + 1;
                row.addView(day >= 1 && day <= dayCount ? makeDayCell(first, day) : new View(getContext()),
                        new LayoutParams(0, dp(CELL_HEIGHT_DP), 1));
            }
            mDays.addView(row);
        }
    }

    private TextView makeDayCell(Calendar month, int dayOfMonth) {
        final CalendarDay day = CalendarDay.from(month.get(Calendar.YEAR), month.get(Calendar.MONTH), dayOfMonth);
        boolean isHighlighted = mHighlightDates.contains(day);
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setText(String.valueOf(dayOfMonth));
        // The selected day gets a flat filled background here, while the library draws a round
        // selection indicator.
        if (day.equals(mSelectedDate)) {
            cell.setBackgroundColor(mSelectionColor);
            cell.setTextColor(Color.WHITE);
        } else {
            cell.setTextColor(isHighlighted ? mHighLightTextColor : mNormalTextColor);
        }
        cell.setEnabled(isHighlighted || mIsUnhighlightDatesClickable);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedDate = day;
                refresh();
                if (mDateListener != null) {
                    mDateListener.onDateSelected(MaterialCalendarView.this, day, true);
                }
            }
        });
        return cell;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
