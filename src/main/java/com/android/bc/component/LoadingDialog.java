package com.android.bc.component;

import android.content.Context;

import com.android.bc.R;

/**
 * A progress dialog that cannot be cancelled, saying only "loading", for operations the user must
 * wait out (reboot, restore).
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        hideCancelButton();
        setCancelable(false);
        setText(context.getString(R.string.common_loading_info));
    }
}
