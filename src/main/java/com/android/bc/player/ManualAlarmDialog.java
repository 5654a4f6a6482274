/*
 * A confirmation AlertDialog. Its Trigger button calls the listener the caller registered, and
 * Cancel only closes it. The caller builds it, sets the listener and shows it; the dialog raises
 * nothing by itself.
 */
package com.android.bc.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.bc.R;

/**
 * Asks before the camera's alarm (siren) is raised by hand.
 */
public class ManualAlarmDialog extends AlertDialog {

    public interface OnAlarmTriggerListener {
        void onAlarmTrigger();
    }

    /**
     * May stay null, and may be set or replaced after construction because the button reads it at
     * click time.
     */
    private OnAlarmTriggerListener mOnAlarmTriggerListener;

    public ManualAlarmDialog(Context context) {
        super(context);
        setTitle(R.string.player_manual_alarm_title);
        setMessage(context.getString(R.string.player_manual_alarm_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.player_manual_alarm_trigger), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set, Trigger just closes the dialog the way AlertDialog buttons
                // do, and nothing is raised.
                if (mOnAlarmTriggerListener != null) {
                    mOnAlarmTriggerListener.onAlarmTrigger();
                }
            }
        });
        // A null listener makes Cancel dismiss the dialog with no further action.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.common_dialog_cancel_button), (OnClickListener) null);
    }

    public void setOnAlarmTriggerListener(OnAlarmTriggerListener onAlarmTriggerListener) {
        mOnAlarmTriggerListener = onAlarmTriggerListener;
    }
}
