/*
 * Bubble with one strength slider bounded by blcDefMin and blcDefMax, starting at blcSelectedCur
 * clamped into them; OK passes the value to the delegate and then closes the bubble.
 */
package com.android.bc.remoteConfig;

import android.content.Context;

import com.android.bc.R;

/**
 * Backlight compensation strength.
 */
public class RemoteDisplayBacklightBubbleView extends RemoteDisplayBubbleBaseView {

    public interface RemoteDisplayBacklightBubbleViewDelegate {
        void setBacklightData(int selectedValue);
    }

    public RemoteDisplayBacklightBubbleViewDelegate delegate;

    private final ValueRow mRow;

    public RemoteDisplayBacklightBubbleView(Context context, int blcMin, int blcSelectedCur, int blcDefMin,
                                            int blcDefMax) {
        super(context);
        mRow = addValueRow(R.string.settings_display_backlight_strength, blcDefMin, blcDefMax, blcSelectedCur);
        addConfirmButton();
    }

    @Override
    protected void onConfirm() {
        if (delegate != null) {
            // The value is the lower bound plus the slider progress, e.g. bounds 10 to 20 at
            // progress 4 gives 14.
            delegate.setBacklightData(mRow.getValue());
        }
    }
}
