/*
 * Row of the day and night choices; a tap is passed to the delegate as the device value found in
 * getOptionValues.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;

/**
 * Day and night: auto (device value 0), always color (2) or always black and white (1).
 */
public class RemoteDisplayAdvanceGrayItem extends RemoteDisplayAdvanceBaseItem {

    public interface RemoteDisplayAdvanceGrayItemDelegate {
        void setGrayData(int index);
    }

    public RemoteDisplayAdvanceGrayItemDelegate delegate;

    public RemoteDisplayAdvanceGrayItem(Context context) {
        super(context);
    }

    public RemoteDisplayAdvanceGrayItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getOptionsRes() {
        return R.array.settings_display_day_night_options;
    }

    @Override
    protected int[] getOptionValues() {
        // Listed order differs from device order: the second choice, always color, sends 2, and
        // the third, black and white, sends 1.
        return new int[]{0, 2, 1};
    }

    @Override
    protected void onOptionClick(View option, int value) {
        if (delegate == null) {
            return;
        }
        delegate.setGrayData(value);
    }
}
