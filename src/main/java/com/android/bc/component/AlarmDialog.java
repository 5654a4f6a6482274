package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.android.bc.R;

/**
 * The RF alarm dialog of a device list item: a three-way toggle set to the item's RF status, and
 * a disarm button shown while the device is alarming.
 */
public class AlarmDialog extends Dialog {
    private final ThreeWayToggle mToggle;
    private final View mDisarmButton;

    public AlarmDialog(Context context, boolean isAlarming, int rfStatus) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.component_alarm_dialog);
        mToggle = (ThreeWayToggle) findViewById(R.id.alarm_dialog_toggle);
        mToggle.setPosition(rfStatus);
        mDisarmButton = findViewById(R.id.alarm_dialog_disarm);
        mDisarmButton.setVisibility(isAlarming ? View.VISIBLE : View.GONE);
    }

    public void setOnArmClickListener(View.OnClickListener listener) {
        mDisarmButton.setOnClickListener(listener);
    }

    public void setToggleListener(ThreeWayToggle.ToggleListener listener) {
        mToggle.setToggleListener(listener);
    }
}
