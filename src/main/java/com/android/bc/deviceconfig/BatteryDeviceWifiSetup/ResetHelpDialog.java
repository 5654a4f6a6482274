/*
 * Shows the reset_help_dialog layout as a full-screen, non-cancelable dialog over a translucent
 * background that only voice_close dismisses. ResetDeviceFragment opens it when the user did not
 * hear the device.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.bc.R;

public class ResetHelpDialog extends Dialog implements View.OnClickListener {

    public ResetHelpDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.reset_help_dialog, null);

        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x88FFFFFF));
        // The dialog window is sized to match its parent on both axes after the content is set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        initView(view);
        // Back and outside touches are ignored, so the close view is the only way to dismiss the
        // dialog.
        setCancelable(false);
    }

    private void initView(View view) {

        view.findViewById(R.id.voice_close).setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        dismiss();
    }
}
