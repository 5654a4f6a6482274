package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The battery icon of the device list items.
 */
public class DLBatteryView extends BatteryView {
    public DLBatteryView(Context context) {
        super(context);
    }

    public DLBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
