/*
 * Bubble with gain minimum and maximum rows over the same Def bounds, and a confirm button that
 * passes both values to the delegate.
 */
package com.android.bc.remoteConfig;

import android.content.Context;

import com.android.bc.R;

/**
 * Low noise exposure: the gain range the camera may use.
 */
public class RemoteDisplayExposureNoiseBubbleView extends RemoteDisplayBubbleBaseView {

    public interface RemoteDisplayExposureNoiseBubbleViewDelegate {
        void setNoiseData(int minValue, int maxValue);
    }

    /**
     * Set by the caller; while it is null, confirming does nothing.
     */
    public RemoteDisplayExposureNoiseBubbleViewDelegate delegate;

    private final ValueRow mMinRow;
    private final ValueRow mMaxRow;

    public RemoteDisplayExposureNoiseBubbleView(Context context, int gainCurMin, int gainCurMax, int gainDefMin,
                                                int gainDefMax) {
        super(context);
        // Both rows start from the Cur values and are not tied to each other, so min may be set
        // above max.
        mMinRow = addValueRow(R.string.settings_display_gain_min, gainDefMin, gainDefMax, gainCurMin);
        mMaxRow = addValueRow(R.string.settings_display_gain_max, gainDefMin, gainDefMax, gainCurMax);
        addConfirmButton();
    }

    @Override
    protected void onConfirm() {
        if (delegate != null) {
            // A reversed range is sent in order.
            int min = mMinRow.getValue();
            int max = mMaxRow.getValue();
            // E.g. min row 50 and max row 20 give setNoiseData(20, 50).
            delegate.setNoiseData(Math.min(min, max), Math.max(min, max));
        }
    }
}
