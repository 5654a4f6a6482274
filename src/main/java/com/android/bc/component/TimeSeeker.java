package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.android.bc.devicemanager.RemoteFileInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The playback time bar without a file list: the shown day's files as bands in the colour the
 * ColorCapture gives them, hours 0 to 24 below, and a line at the current time. A touch moves the
 * current time (AbstractSeekBar).
 */
public class TimeSeeker extends AbstractSeekBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<RemoteFileInfo> mAlarmFilesInSchedule;

    public TimeSeeker(Context context) {
        super(context);
    }

    public TimeSeeker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(AttributeSet attrs) {
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
        setClickable(true);
        setCurrentTime(Calendar.getInstance());
    }

    @Override
    protected void calculateValues() {
        // 24 hours plus one margin on each side, as FileListSeekBar lays out its day.
        mHourMargin = getWidth() / 26f;
    }

    @Override
    public void setFilesInfo(List<RemoteFileInfo> fileInfo, List<RemoteFileInfo> remoteFilesOfAlarmInSchedule,
            Calendar dateToSet) {
        mFlies = fileInfo;
        mAlarmFilesInSchedule = remoteFilesOfAlarmInSchedule;
        mDateToSet = dateToSet == null ? null : (Calendar) dateToSet.clone();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateValues();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bandTop = getHeight() / 4f;
        float bandBottom = getHeight() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(0, bandTop, getWidth(), bandBottom, mPaint);

        List<RemoteFileInfo> files = new ArrayList<>();
        if (mFlies != null) {
            files.addAll(mFlies);
        }
        if (mAlarmFilesInSchedule != null) {
            files.addAll(mAlarmFilesInSchedule);
        }
        for (RemoteFileInfo file : files) {
            mPaint.setColor(mColorCapture != null ? mColorCapture.getColorByFile(file) : mTintColor);
            float start = getHourX(file.getFileStartTime());
            // At least 2 px, so a short file stays visible.
            float end = Math.max(getHourX(file.getFileEndTime()), start + 2);
            canvas.drawRect(start, bandTop, end, bandBottom, mPaint);
        }

        mPaint.setColor(mTintColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(getHeight() / 6f);
        for (int hour = 0; hour <= 24; hour += 6) {
            canvas.drawText(hour + ":00", mHourMargin * (hour + 1), getHeight() * 0.8f, mPaint);
        }

        float x = mHourMargin * (1 + mCurrentTimeInSeconds / 3600f);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.RED);
        canvas.drawLine(x, 0, x, bandBottom, mPaint);
    }
}
