package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.bc.R;

/**
 * The first-time guide of playback, laid over the whole window: it dims the screen, frames the
 * progress bar of the playing file and the file list with the time bar, and says what each does.
 * A touch anywhere removes it.
 */
public class PlaybackGuideView extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** x, y, width and height of the progress bar, in window pixels. */
    private final int[] mBarLocation;
    /** Window y of the list's top and bottom (twice), then of the time bar's bottom. */
    private final int[] mTimelineGuide;

    public PlaybackGuideView(Context context, int[] barLocation, int[] timelineGuide) {
        super(context);
        mBarLocation = barLocation;
        mTimelineGuide = timelineGuide;
        setWillNotDraw(false);
        setBackgroundColor(0xB3000000);
        mPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 15);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        mPaint.setStrokeWidth(2 * density);
        float textGap = 24 * density;

        // The progress bar: drag it to move within the playing file.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mBarLocation[0], mBarLocation[1], mBarLocation[0] + mBarLocation[2],
                mBarLocation[1] + mBarLocation[3], mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(getResources().getString(R.string.playback_guide_progress), 16 * density,
                mBarLocation[1] + mBarLocation[3] + textGap, mPaint);

        // The file list above the time bar: tap a file to play it.
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(4 * density, mTimelineGuide[0], getWidth() - 4 * density, mTimelineGuide[3], mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(getResources().getString(R.string.playback_guide_files), 16 * density,
                mTimelineGuide[0] - textGap / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        return true;
    }
}
