/*
 * Bubble with four value rows, gain min and max sharing the gain Def bounds and shutter min and
 * max sharing the shutter Def bounds, plus a confirm button. On confirm it reads all four rows and
 * gives them to the delegate in one call, with each pair put in ascending order.
 */
package com.android.bc.remoteConfig;

import android.content.Context;

import com.android.bc.R;

/**
 * Manual exposure: both the gain and the shutter range.
 */
public class RemoteDisplayExposureManualBubbleView extends RemoteDisplayBubbleBaseView {

    public interface RemoteDisplayExposureManualBubbleViewDelegate {
        void setManunalData(int gainVluleMin, int gainValueMax, int shutterValueMin, int shutterValueMax);
    }

    /**
     * Set by the caller after construction; while it is null, confirming does nothing.
     */
    public RemoteDisplayExposureManualBubbleViewDelegate delegate;

    private final ValueRow mGainMinRow;
    private final ValueRow mGainMaxRow;
    private final ValueRow mShutterMinRow;
    private final ValueRow mShutterMaxRow;

    public RemoteDisplayExposureManualBubbleView(Context context, int gainCurMin, int gainCurMax, int gainDefMin,
                                                 int gainDefMax, int shutterCurMin, int shutterCurMax,
                                                 int shutterDefMin, int shutterDefMax) {
        super(context);
        mGainMinRow = addValueRow(R.string.settings_display_gain_min, gainDefMin, gainDefMax, gainCurMin);
        mGainMaxRow = addValueRow(R.string.settings_display_gain_max, gainDefMin, gainDefMax, gainCurMax);
        mShutterMinRow = addValueRow(R.string.settings_display_shutter_min, shutterDefMin, shutterDefMax, shutterCurMin);
        mShutterMaxRow = addValueRow(R.string.settings_display_shutter_max, shutterDefMin, shutterDefMax, shutterCurMax);
        addConfirmButton();
    }

    @Override
    protected void onConfirm() {
        if (delegate != null) {
            int gainMin = mGainMinRow.getValue();
            int gainMax = mGainMaxRow.getValue();
            int shutterMin = mShutterMinRow.getValue();
            int shutterMax = mShutterMaxRow.getValue();
            // The rows of a pair can cross; e.g. gain rows 40 and 10 with shutter rows 5 and 8
            // become setManunalData(10, 40, 5, 8).
            delegate.setManunalData(Math.min(gainMin, gainMax), Math.max(gainMin, gainMax),
                    Math.min(shutterMin, shutterMax), Math.max(shutterMin, shutterMax));
        }
    }
}
