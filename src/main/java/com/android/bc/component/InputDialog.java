/*
 * Wraps a single-line EditText in an AlertDialog with OK and Cancel buttons. OK passes the trimmed
 * text to onInputDone, and both an empty text and Cancel report onCancel.
 */
package com.android.bc.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Asks for a name (a PTZ preset's); an empty name counts as cancel.
 */
public class InputDialog extends AlertDialog {
    private final EditText mEditText;
    private InputListener mInputListener;

    public interface InputListener {
        void onCancel();

        void onInputDone(String input);
    }

    public InputDialog(Context context) {
        super(context);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        setTitle(R.string.component_input_dialog_title);
        int padding = (int) Utility.dip2px(20);
        // The field gets 20 units of spacing on the left, top and right, and none below, from
        // Utility.dip2px.
        setView(mEditText, padding, padding, padding, 0);
        setButton(BUTTON_POSITIVE, context.getString(R.string.common_dialog_ok_button), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Because the text is trimmed, input made only of spaces also cancels, and
                // surrounding spaces never reach onInputDone.
                String input = mEditText.getText().toString().trim();
                if (mInputListener == null) {
                    // With no listener, pressing the button only closes the dialog, as AlertDialog
                    // buttons do after their click.
                    return;
                }
                if (input.isEmpty()) {
                    mInputListener.onCancel();
                } else {
                    mInputListener.onInputDone(input);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.common_dialog_cancel_button), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mInputListener != null) {
                    mInputListener.onCancel();
                }
            }
        });
    }

    public void setInputListener(InputListener inputListener) {
        mInputListener = inputListener;
    }
}
