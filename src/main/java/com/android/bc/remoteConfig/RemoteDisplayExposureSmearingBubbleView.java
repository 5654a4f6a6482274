/*
 * Bubble with shutter minimum and maximum rows over the same Def bounds, and a confirm button that
 * passes both values, low first, to the delegate.
 */
package com.android.bc.remoteConfig;

import android.content.Context;

import com.android.bc.R;

/**
 * Anti-smearing exposure: the shutter range the camera may use.
 */
public class RemoteDisplayExposureSmearingBubbleView extends RemoteDisplayBubbleBaseView {

    public interface RemoteDisplayExposureSmearingBubbleViewDelegate {
        void setSmearingData(int minValue, int maxValue);
    }

    /**
     * Set by the caller; while it is null, confirming does nothing.
     */
    public RemoteDisplayExposureSmearingBubbleViewDelegate delegate;

    private final ValueRow mMinRow;
    private final ValueRow mMaxRow;

    public RemoteDisplayExposureSmearingBubbleView(Context context, int shutterCurMin, int shutterCurMax,
                                                   int shutterDefMin, int shutterDefMax) {
        super(context);
        mMinRow = addValueRow(R.string.settings_display_shutter_min, shutterDefMin, shutterDefMax, shutterCurMin);
        mMaxRow = addValueRow(R.string.settings_display_shutter_max, shutterDefMin, shutterDefMax, shutterCurMax);
        addConfirmButton();
    }

    @Override
    protected void onConfirm() {
        if (delegate != null) {
            int min = mMinRow.getValue();
            int max = mMaxRow.getValue();
            // The two rows are independent, so they can cross; e.g. rows 8 and 3 give
            // setSmearingData(3, 8).
            delegate.setSmearingData(Math.min(min, max), Math.max(min, max));
        }
    }
}
