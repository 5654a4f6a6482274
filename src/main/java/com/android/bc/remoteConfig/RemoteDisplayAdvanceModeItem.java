/*
 * Row of the camera mode choices; it keeps the base class's default of no value list, so a tap
 * sends its own list position, e.g. the third listed mode sends 2.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;

/**
 * Camera mode, the device value being the index of the listed mode.
 */
public class RemoteDisplayAdvanceModeItem extends RemoteDisplayAdvanceBaseItem {

    public interface RemoteDisplayAdvanceModeItemDelegate {
        void setModeData(int modeIndex);
    }

    public RemoteDisplayAdvanceModeItemDelegate delegate;

    public RemoteDisplayAdvanceModeItem(Context context) {
        super(context);
    }

    public RemoteDisplayAdvanceModeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getOptionsRes() {
        return R.array.settings_display_mode_options;
    }

    @Override
    protected void onOptionClick(View option, int value) {
        if (delegate == null) {
            return;
        }
        // Dropped when no delegate is set; the base row has already marked the choice.
        delegate.setModeData(value);
    }
}
