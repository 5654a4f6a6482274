/*
 * Lays out a header row of weekday names over seven equal-width day columns, followed by a note
 * line. setData cuts a week-long list into 24-entry slices, one per column. A released touch on a
 * column asks that column which hour lies under the finger, and onHourTapped widens that hour to
 * the surrounding run of equal type codes before calling the listener. Each column keeps its own
 * copy of its slice, so taps read what the columns currently show.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A week's schedule: seven day columns of 24 hour bands (ScheduleDayLineShow) under the weekday
 * names, with a note below. Data holds one type code per hour, day by day from Sunday
 * (-1 none, 0 motion, 1 RF, 2 timer, 3 PIR). A tap reports the run of same-type hours around the
 * tapped hour.
 */
public class AlarmOverviewView extends LinearLayout {
    private static final int DAYS = 7;
    private static final int HOURS = 24;

    private final ScheduleDayLineShow[] mDayLines = new ScheduleDayLineShow[DAYS];
    private final TextView mNoteView;
    private OnDayClickListener mOnDayClickListener;

    public interface OnDayClickListener {
        void onDayClick(int dayIndex, int startHour, int endHour, int selType);
    }

    public AlarmOverviewView(Context context) {
        this(context, null);
    }

    public AlarmOverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The short weekday array is indexed by Calendar day constants, with index 0 unused and 1
        // for Sunday, hence day + 1.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout names = new LinearLayout(context);
        LinearLayout days = new LinearLayout(context);
        // Converts 1dp and 240dp to pixels for the screen density; the margin also scales the note
        // padding below.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
        for (int day = 0; day < DAYS; day++) {
            TextView name = new TextView(context);
            name.setText(weekdays[day + 1]);
            name.setGravity(Gravity.CENTER);
            names.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            final int dayIndex = day;
            final ScheduleDayLineShow line = new ScheduleDayLineShow(context);
            // Every column starts with 24 "none" entries, so a tap before setData still finds a
            // full list.
            line.setHoursOfDayEnableList(new ArrayList<>(Collections.nCopies(HOURS, -1)));
            line.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the release reports a tap; returning true for every event keeps the
                    // gesture on this column so the release arrives.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        onHourTapped(dayIndex, line.getHourIndex(event.getY()));
                    }
                    return true;
                }
            });
            // Zero width with weight 1 gives all seven columns equal widths.
            LayoutParams params = new LayoutParams(0, height, 1);
            params.setMargins(margin, 0, margin, 0);
            days.addView(line, params);
            mDayLines[day] = line;
        }
        addView(names);
        addView(days);
        mNoteView = new TextView(context);
        mNoteView.setPadding(0, margin * 12, 0, 0);
        addView(mNoteView);
    }

    /** One entry per hour of the week; a list of another size shows an empty week. */
    public void setData(List<Integer> data) {
        for (int day = 0; day < DAYS; day++) {
            // Day 2 takes entries 48 to 71. The subList view is copied, so later changes to the
            // caller's list do not reach the column.
            List<Integer> hours = data != null && data.size() == DAYS * HOURS
                    ? new ArrayList<>(data.subList(day * HOURS, (day + 1) * HOURS))
                    : new ArrayList<>(Collections.nCopies(HOURS, -1));
            mDayLines[day].setHoursOfDayEnableList(hours);
        }
    }

    public void setNote(String note) {
        mNoteView.setText(note);
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        mOnDayClickListener = onDayClickListener;
    }

    private void onHourTapped(int dayIndex, int hour) {
        // With no listener, the run search is skipped entirely.
        if (mOnDayClickListener == null) {
            return;
        }
        List<Integer> hours = mDayLines[dayIndex].getHoursOfDayEnableList();
        int type = hours.get(hour);
        int start = hour;
        // Example: hours 8 to 11 hold 0 and hour 9 is tapped; start walks down to 8, end walks up
        // to 11, and the listener gets (day, 8, 11, 0). Runs of -1 are reported the same way.
        while (start > 0 && hours.get(start - 1) == type) {
            start--;
        }
        int end = hour;
        while (end < HOURS - 1 && hours.get(end + 1) == type) {
            end++;
        }
        // endHour is inclusive: a single-hour run gives equal start and end.
        mOnDayClickListener.onDayClick(dayIndex, start, end, type);
    }
}
