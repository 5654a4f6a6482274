/*
 * Bubble with a red and a blue gain slider, each bounded by its DefMin and DefMax and starting at
 * its Cur value clamped into them; OK sends both values and closes the bubble.
 */
package com.android.bc.remoteConfig;

import android.content.Context;

import com.android.bc.R;

/**
 * Manual white balance: the red and the blue gain.
 */
public class RemoteDisplayBalanceManualBubbleView extends RemoteDisplayBubbleBaseView {

    public interface RemoteDisplayBalanceManualBubbleViewDelegate {
        void setBalanceData(int redValue, int blueValue);
    }

    public RemoteDisplayBalanceManualBubbleViewDelegate delegate;

    private final ValueRow mRedRow;
    private final ValueRow mBlueRow;

    public RemoteDisplayBalanceManualBubbleView(Context context, int redGainMin, int redGainCur, int redGainDefMin,
                                                int redGainDefMax, int blueGainMin, int blueGainCur,
                                                int blueGainDefMin, int blueGainDefMax) {
        super(context);
        // Rows are added in order, so red sits above blue and both sit above the OK button added
        // last.
        mRedRow = addValueRow(R.string.settings_display_red_gain, redGainDefMin, redGainDefMax, redGainCur);
        mBlueRow = addValueRow(R.string.settings_display_blue_gain, blueGainDefMin, blueGainDefMax, blueGainCur);
        addConfirmButton();
    }

    @Override
    protected void onConfirm() {
        if (delegate != null) {
            // Both gains go out in one call, so one slider is never applied without the other.
            delegate.setBalanceData(mRedRow.getValue(), mBlueRow.getValue());
        }
    }
}
