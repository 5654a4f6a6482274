package com.android.bc.deviceList.event;

import com.android.bc.account.view.AddDeviceToBaseFragment;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

/**
 * Opens the page that binds cameras to a base station, once the base station is logged in.
 */
public class AddCameraEvent implements DeviceLoginEvent {
    private final DeviceListFragment mFragment;
    private final Device mBase;

    public AddCameraEvent(DeviceListFragment fragment, Device base) {
        mFragment = fragment;
        mBase = base;
    }

    @Override
    public void onLoginSuccess() {
        if (!mFragment.getIsVisible()) {
            return;
        }
        // The bind page works on the current device.
        GlobalAppManager.getInstance().setEditDevice(mBase);
        DeviceListFragment.closeBatteryDevicesExcept(mBase);
        ((BCFragment) mFragment.getParentFragment()).goToSubFragment(new AddDeviceToBaseFragment());
    }

    @Override
    public void onLoginFail() {
        // Nothing to bind to without a login; the processor keeps the operation for a retry.
    }
}
