package com.android.bc.deviceconfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

/**
 * Asks how the scanned camera (the edit device) reaches the network. A camera already online
 * (cable or Wi-Fi set before) is logged in at once; one still to be put on Wi-Fi goes through the
 * battery camera Wi-Fi setup, which logs it in at its end.
 */
public class ConfigCameraFragment extends BCFragment {
    public static final String IS_FROM_CAPTURE_ACTIVITY_KEY = "IS_FROM_CAPTURE_ACTIVITY_KEY";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.config_camera_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBackOnlyNavigationBar(view).setTitle(R.string.config_camera_page_title);

        Device device = GlobalAppManager.getInstance().getEditDevice();
        ((TextView) view.findViewById(R.id.uid_text)).setText(String.format(
                Utility.getResString(R.string.config_camera_page_uid), device.getDeviceUid()));

        view.findViewById(R.id.online_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDeviceProcessor.process(ConfigCameraFragment.this);
            }
        });
        view.findViewById(R.id.set_wifi_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSubFragment(new ResetDeviceFragment());
            }
        });
    }

    /**
     * Opened for a code just read, back returns to the device list rather than to more scanning.
     */
    @Override
    public boolean onBackPressed() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean(IS_FROM_CAPTURE_ACTIVITY_KEY, false)) {
            backToBottomFragment();
        } else {
            backToLastFragment();
        }
        return super.onBackPressed();
    }
}
