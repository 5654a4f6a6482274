/*
 * Builds an alert whose message and buttons depend on type. 0 gives a single OK button that only
 * closes the dialog. Any other value gives a button that calls the given view listener, plus a
 * cancel button.
 */
package com.android.bc.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.android.bc.R;

/**
 * Result of an FTP connection test. type 0: success, OK only. type 1: failure, whose button runs
 * the given action (open the settings, or test again).
 */
public class TestFtpDialog extends AlertDialog {
    public TestFtpDialog(Context context, int type, final View.OnClickListener action) {
        super(context);
        setTitle(R.string.component_ftp_test_title);
        if (type == 0) {
            setMessage(context.getString(R.string.component_ftp_test_success));
            setButton(BUTTON_POSITIVE, context.getString(R.string.common_dialog_ok_button), (DialogInterface.OnClickListener) null);
        } else {
            setMessage(context.getString(R.string.component_ftp_test_failed));
            // Hands the pressed button to the View listener. With a null action, the button still
            // closes the dialog.
            setButton(BUTTON_POSITIVE, context.getString(R.string.common_dialog_retry_button), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (action != null) {
                        action.onClick(getButton(which));
                    }
                }
            });
            setButton(BUTTON_NEGATIVE, context.getString(R.string.common_dialog_cancel_button), (DialogInterface.OnClickListener) null);
        }
    }
}
