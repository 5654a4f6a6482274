package com.android.bc.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.bc.R;

/**
 * Tells that a battery camera runs low, when the push arrived with the app in the background.
 */
public class PushLowPowerDialog extends AlertDialog {
    public PushLowPowerDialog(Context context, String deviceName, String message) {
        super(context);
        setTitle(deviceName);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.common_dialog_ok_button), (DialogInterface.OnClickListener) null);
    }
}
