package com.android.bc.deviceconfig.SwannWifiSetUpWizard;

import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

/**
 * The setup wizard for a device found waiting in access point mode. BaseActivity hands the
 * device over as the edit device rather than in the intent.
 */
public class SetupWizardActivity extends InitDeviceActivity {
    @Override
    protected Device getSetupDevice() {
        return GlobalAppManager.getInstance().getEditDevice();
    }
}
