/*
 * Full-screen help dialog that back presses and outside touches cannot dismiss. The close control
 * only dismisses it, while the other wired button also calls backToLastFragment twice on the
 * fragment passed to the constructor.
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
import com.android.bc.component.BCFragment;

class WifiTestHelpDialog extends Dialog implements View.OnClickListener {
    private final BCFragment fragment;

    public WifiTestHelpDialog(@NonNull Context context, BCFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wifi_test_help_dialog, null);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x88FFFFFF));
        ViewGroup.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setLayout(layoutParams.width, layoutParams.height);
        initView(view);
        // With this off, only the two views wired in initView can close the dialog.
        setCancelable(false);
    }

    private void initView(View view) {
        view.findViewById(R.id.voice_close).setOnClickListener(this);
        view.findViewById(R.id.btn_recon).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_close) {
            dismiss();
        } else {
            dismiss();
            fragment.backToLastFragment();
            fragment.backToLastFragment();
        }
    }

}
