/*
 * Shows a device's clock as HH:mm:ss, or as 12-hour time with am/pm, by adding stored hour, minute
 * and second offsets to the phone's current time. setTime derives those offsets from a
 * general-settings record. startTimer then refreshes the text every second from a Timer thread by
 * posting to the UI handler. When the hour of day differs from the previous refresh, the listener
 * is notified on the UI handler. Year, month and day offsets are computed and exposed by getters
 * but not applied to the shown text.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ClockView extends AppCompatTextView {
    private Calendar mCalendar;
    private boolean mIs12hoursFormat;
    private int mMinuteInterval;
    private int mHourInterval;
    private int mSecondInterval;
    private int mYearInterval;
    private int mMonthInterval;
    private int mDayInterval;
    private int mHourOfDay;
    private int mHour12;
    private int mMinute;
    private int mSecond;
    private Paint mTextPaint;
    private onHourChangeListener mListener;

    public ClockView(Context context) {
        super(context);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    Timer mTimer;

    /**
     * The body only posts to the UI handler, because setText must run on the UI thread.
     */
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ClockView.this.setText(getTimeText());
                }
            });

        }
    };

    /**
     * Offsets can be negative; Calendar.add normalises them. Phone time 10:05:30 with offsets -1
     * h, +54 min and -20 s yields 09:59:10.
     */
    private String getTimeText() {
        mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.HOUR, mHourInterval);
        mCalendar.add(Calendar.MINUTE, mMinuteInterval);
        mCalendar.add(Calendar.SECOND, mSecondInterval);
        // mHourOfDay starts at 0, so the first call also notifies unless the shown hour is 0.
        if (mHourOfDay != mCalendar.get(Calendar.HOUR_OF_DAY)) {
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onHourChanged();
                    }
                }
            });
        }
        mHour12 = mCalendar.get(Calendar.HOUR);
        int ampm = mCalendar.get(Calendar.AM_PM);
        // Calendar.HOUR is 0 for both noon and midnight; noon is mapped to 12 and midnight stays
        // 0.
        mHour12 = mHour12 == 0 && ampm == Calendar.PM ? 12 : mHour12;
        mMinute = mCalendar.get(Calendar.MINUTE);
        mSecond = mCalendar.get(Calendar.SECOND);
        mHourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
        String time = String.format("%02d:%02d:%02d", mHourOfDay, mMinute, mSecond);
        if (mIs12hoursFormat) {
            // 0 is Calendar.AM.
            if (ampm == 0) {
                time = String.format("%02d:%02d:%02d am", mHour12, mMinute, mSecond);
            } else {
                time = String.format("%02d:%02d:%02d pm", mHour12, mMinute, mSecond);
            }
        }
        return time;
    }

    /**
     * A TimerTask can be scheduled only once, so each start wraps the shared task in a fresh one;
     * the first tick fires at once, then every 1000 ms.
     */
    public void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mTimerTask.run();
                }
            }, 0, 1000);
        }
    }

    public void stopTimer() {
        // Clearing the field lets a later startTimer create a new Timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void setTime(BCSYSGeneral sysGeneral) {
        // This only switches to 12-hour mode; otherwise the flag keeps its value.
        if (sysGeneral.mTimeFormat.getValue() == BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12.getValue()) {
            mIs12hoursFormat = true;
        }
        mCalendar = Calendar.getInstance();
        mHourInterval = sysGeneral.mHour - mCalendar.get(Calendar.HOUR_OF_DAY);
        mMinuteInterval = sysGeneral.mMin - mCalendar.get(Calendar.MINUTE);
        mSecondInterval = sysGeneral.mSecond - mCalendar.get(Calendar.SECOND);
        mYearInterval = sysGeneral.mYear - mCalendar.get(Calendar.YEAR);
        // The record's month is treated as 1-based against Calendar's 0-based month.
        mMonthInterval = sysGeneral.mMonth - mCalendar.get(Calendar.MONTH) - 1;
        mDayInterval = sysGeneral.mDay - mCalendar.get(Calendar.DAY_OF_MONTH);
        setText(getTimeText());
    }

    public void setTimeFormat(int value) {
        // 1 selects 12-hour format; any other value selects 24-hour format.
        mIs12hoursFormat = 1 == value;
        setText(getTimeText());
    }

    public void setOnHourChangeListener(onHourChangeListener listener) {
        mListener = listener;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getSecond() {
        return mSecond;
    }

    public int getMinuteInterval() {
        return mMinuteInterval;
    }

    public int getHourInterval() {
        return mHourInterval;
    }

    public int getSecondInterval() {
        return mSecondInterval;
    }

    public int getYearInterval() {
        return mYearInterval;
    }

    public int getMonthInterval() {
        return mMonthInterval;
    }

    public int getDayInterval() {
        return mDayInterval;
    }

    public interface onHourChangeListener {
        void onHourChanged();
    }
}
