/*
 * Bubble with one strength slider bounded by drcDefMin and drcDefMax, starting at drcSelectedCur
 * clamped into them; OK passes the value to the delegate and closes the bubble.
 */
package com.android.bc.remoteConfig;

import android.content.Context;

import com.android.bc.R;

/**
 * Dynamic range control strength.
 */
public class RemoteDisplayDynamicBubbleView extends RemoteDisplayBubbleBaseView {

    public interface RemoteDisplayDynamictBubbleViewDelegate {
        void setdynamicData(int selectedValue);
    }

    public RemoteDisplayDynamictBubbleViewDelegate delegate;

    private final ValueRow mRow;

    public RemoteDisplayDynamicBubbleView(Context context, int drcMin, int drcSelectedCur, int drcDefMin,
                                          int drcDefMax) {
        super(context);
        mRow = addValueRow(R.string.settings_display_dynamic_strength, drcDefMin, drcDefMax, drcSelectedCur);
        addConfirmButton();
    }

    @Override
    protected void onConfirm() {
        if (delegate != null) {
            // A null delegate drops the value, but OK still closes the bubble.
            delegate.setdynamicData(mRow.getValue());
        }
    }
}
