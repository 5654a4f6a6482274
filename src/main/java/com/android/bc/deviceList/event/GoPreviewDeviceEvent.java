package com.android.bc.deviceList.event;

import com.android.bc.BaseActivity;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.devicemanager.Device;

/**
 * Opens the player on all channels of a device. It opens whether the login succeeded or not: the
 * player shows each channel's own state.
 */
public class GoPreviewDeviceEvent implements DeviceLoginEvent {
    protected final Device mDevice;
    private final DeviceListFragment mFragment;

    public GoPreviewDeviceEvent(Device device, DeviceListFragment fragment) {
        mDevice = device;
        mFragment = fragment;
    }

    @Override
    public void onLoginSuccess() {
        goPreview();
    }

    @Override
    public void onLoginFail() {
        goPreview();
    }

    private void goPreview() {
        // The list may have been left while the login ran; then nothing opens.
        if (mFragment.getIsVisible() && mFragment.getActivity() instanceof BaseActivity) {
            DeviceListFragment.closeBatteryDevicesExcept(mDevice);
            openPlayer((BaseActivity) mFragment.getActivity());
        }
    }

    protected void openPlayer(BaseActivity activity) {
        activity.gotoPlayerActivity(mDevice);
    }
}
