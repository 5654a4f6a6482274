/*
 * Row of the backlight choices; with no getOptionValues the device value is the list position, so
 * off, compensation and dynamic range send 0, 1 and 2.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;

/**
 * Backlight: off, backlight compensation or dynamic range control, each of the last two with its
 * strength bubble.
 */
public class RemoteDisplayAdvanceBacklightItem extends RemoteDisplayAdvanceBaseItem {

    public interface DisplayAdvanceBacklightDelegate {
        void showBacklightBubbleView(View parent);

        void showDynamicBubbleView(View parent);

        void setBacklight(int index);
    }

    public DisplayAdvanceBacklightDelegate delegate;

    public RemoteDisplayAdvanceBacklightItem(Context context) {
        super(context);
    }

    public RemoteDisplayAdvanceBacklightItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getOptionsRes() {
        return R.array.settings_display_backlight_options;
    }

    @Override
    protected void onOptionClick(View option, int value) {
        if (delegate == null) {
            return;
        }
        // The mode is reported first; then 1 or 2 opens the matching strength bubble, anchored on
        // the tapped choice, while 0 opens none.
        delegate.setBacklight(value);
        if (value == 1) {
            delegate.showBacklightBubbleView(option);
        } else if (value == 2) {
            delegate.showDynamicBubbleView(option);
        }
    }
}
