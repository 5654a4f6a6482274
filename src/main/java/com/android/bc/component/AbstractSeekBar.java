package com.android.bc.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.bc.devicemanager.RemoteFileInfo;

import java.util.Calendar;
import java.util.List;

/**
 * Base of the playback timelines: one day laid out from left to right, mHourMargin pixels per
 * hour with one margin before 0:00. It holds the day's files and the current time, and a touch
 * moves the current time to the touched hour.
 */
public abstract class AbstractSeekBar extends FrameLayout {
    private static final int SECONDS_OF_DAY = 24 * 3600;

    /** Gives the colour a file is drawn in (by its record type). */
    public interface ColorCapture {
        int getColorByFile(RemoteFileInfo remoteFileItem);
    }

    protected List<RemoteFileInfo> mFlies;
    /** The day shown; file times are placed relative to its midnight. */
    protected Calendar mDateToSet;
    protected Calendar mCurrentDate;
    protected float mCurrentTimeInSeconds = -Float.MAX_VALUE;
    protected float mHourMargin;
    /** Scale of the timeline, set by each kind of bar. */
    protected float mZoomFactor = 1f;
    protected int mTintColor = Color.GRAY;
    protected ColorCapture mColorCapture;
    /** True while a finger is on the bar, so scrolling side effects leave the time alone. */
    protected boolean mLocked;

    public AbstractSeekBar(Context context) {
        super(context);
        init(null);
    }

    public AbstractSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    protected abstract void init(AttributeSet attrs);

    /** Works out mHourMargin (and the like) from the measured size. */
    protected abstract void calculateValues();

    public abstract void setFilesInfo(List<RemoteFileInfo> fileInfo,
            List<RemoteFileInfo> remoteFilesOfAlarmInSchedule, Calendar dateToSet);

    public void setColorCapture(ColorCapture colorCapture) {
        mColorCapture = colorCapture;
        invalidate();
    }

    public void setCurrentTime(Calendar calendar) {
        mCurrentDate = (Calendar) calendar.clone();
        mCurrentTimeInSeconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600
                + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        invalidate();
    }

    /** x of a time: one margin plus the hours since the shown day's midnight. */
    protected float getHourX(Calendar time) {
        Calendar dayStart = (Calendar) (mDateToSet != null ? mDateToSet : time).clone();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        float hours = (time.getTimeInMillis() - dayStart.getTimeInMillis()) / 3600000f;
        return mHourMargin * (1 + hours);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mLocked = true;
                break;
            default:
                mLocked = false;
                break;
        }
        if (mHourMargin > 0 && mCurrentDate != null) {
            int seconds = (int) ((event.getX() - mHourMargin) / mHourMargin * 3600);
            seconds = Math.max(0, Math.min(SECONDS_OF_DAY - 1, seconds));
            Calendar time = (Calendar) (mDateToSet != null ? mDateToSet : mCurrentDate).clone();
            time.set(Calendar.HOUR_OF_DAY, seconds / 3600);
            time.set(Calendar.MINUTE, seconds % 3600 / 60);
            time.set(Calendar.SECOND, seconds % 60);
            setCurrentTime(time);
        }
        super.onTouchEvent(event);
        return true;
    }
}
