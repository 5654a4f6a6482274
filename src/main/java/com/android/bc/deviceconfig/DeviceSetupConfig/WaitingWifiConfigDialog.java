package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.android.bc.R;
import com.android.bc.component.LoadingImage;

/**
 * Shown while the device tests and saves the Wi-Fi settings. It can't be cancelled: the caller
 * reads its visibility as "still waiting", and its one button saves without waiting.
 */
public class WaitingWifiConfigDialog extends Dialog {
    private final View.OnClickListener mSaveAndSkipListener;

    public WaitingWifiConfigDialog(Context context, View.OnClickListener saveAndSkipListener) {
        super(context);
        mSaveAndSkipListener = saveAndSkipListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.waiting_wifi_config_dialog);
        setCancelable(false);
        ((LoadingImage) findViewById(R.id.loading_image)).startAnimation();
        findViewById(R.id.save_and_skip_button).setOnClickListener(mSaveAndSkipListener);
    }
}
