/*
 * Row of the anti-flicker choices; its taps reach the delegate as device values, not list
 * positions, and nothing is passed on when no delegate is set.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;

/**
 * Anti-flicker: 50 Hz (device value 1), 60 Hz (2) or off (0).
 */
public class RemoteDisplayAdvanceAntiFlashItem extends RemoteDisplayAdvanceBaseItem {

    public interface RemoteDisplayAdvanceAntiFlashItemDelegate {
        void setAntiFlickData(int index);
    }

    public RemoteDisplayAdvanceAntiFlashItemDelegate delegate;

    public RemoteDisplayAdvanceAntiFlashItem(Context context) {
        super(context);
    }

    public RemoteDisplayAdvanceAntiFlashItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getOptionsRes() {
        return R.array.settings_display_anti_flicker_options;
    }

    @Override
    protected int[] getOptionValues() {
        // Position i maps to entry i: the first choice sends 1, the second 2 and the third 0, so
        // off comes last in the list though its value is lowest.
        return new int[]{1, 2, 0};
    }

    @Override
    protected void onOptionClick(View option, int value) {
        if (delegate == null) {
            return;
        }
        delegate.setAntiFlickData(value);
    }
}
