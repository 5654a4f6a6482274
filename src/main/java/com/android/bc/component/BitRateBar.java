/*
 * Opening starts a self-reposting task on the handler of the thread that built the view; each run
 * reads this app's total received bytes, shows the growth since the last read and stores the new
 * total. Closing or detaching removes the task.
 */
package com.android.bc.component;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Process;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;

/**
 * Shows, once a second while it is open, how fast the app receives data (the live streams make
 * nearly all of it), in KB/s.
 */
public class BitRateBar extends TextView {
    private static final int UPDATE_INTERVAL_MS = 1000;

    private final Handler mHandler = new Handler();
    private boolean mIsGetBitRateOpen;
    private long mLastRxBytes;

    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            long rxBytes = TrafficStats.getUidRxBytes(Process.myUid());
            // Growth over one tick divided by 1024 gives KB/s; e.g. 1,048,576 more bytes shows
            // 1024. The first tick after opening, a total that fell, or a previous total that is
            // not positive shows 0.
            long rate = rxBytes >= mLastRxBytes && mLastRxBytes > 0 ? (rxBytes - mLastRxBytes) / 1024 : 0;
            mLastRxBytes = rxBytes;
            setText(getContext().getString(R.string.player_bitrate_format, rate));
            mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    public BitRateBar(Context context) {
        super(context);
    }

    public BitRateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsGetBitRateOpen(boolean isOpen) {
        if (mIsGetBitRateOpen == isOpen) {
            return;
        }
        mIsGetBitRateOpen = isOpen;
        // Removing first keeps a second loop from running alongside.
        mHandler.removeCallbacks(mUpdateRunnable);
        setVisibility(isOpen ? View.VISIBLE : View.GONE);
        if (isOpen) {
            mLastRxBytes = 0;
            mUpdateRunnable.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mUpdateRunnable);
        // Resets the flag so a later open is not skipped by the equality check.
        mIsGetBitRateOpen = false;
        super.onDetachedFromWindow();
    }
}
