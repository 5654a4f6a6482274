package com.android.bc.deviceList.event;

import com.android.bc.BaseActivity;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;

import java.util.ArrayList;

/**
 * Opens the player on one channel, given by its place among the device's available channels as the
 * list shows them. Like GoPreviewDeviceEvent it opens whether the login succeeded or not.
 */
public class GoPreviewChannelEvent implements DeviceLoginEvent {
    private final Device mDevice;
    private final DeviceListFragment mFragment;
    private final int mIndex;

    public GoPreviewChannelEvent(Device device, DeviceListFragment fragment, int index) {
        mDevice = device;
        mFragment = fragment;
        mIndex = index;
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
        if (!mFragment.getIsVisible() || !(mFragment.getActivity() instanceof BaseActivity)) {
            return;
        }
        // The channels may have been re-sorted since the tap; an index out of range then opens
        // the whole device.
        ArrayList<Channel> channels = mDevice.getAvailableChannelListSorted();
        DeviceListFragment.closeBatteryDevicesExcept(mDevice);
        BaseActivity activity = (BaseActivity) mFragment.getActivity();
        if (mIndex >= 0 && mIndex < channels.size()) {
            activity.gotoPlayerActivity(channels.get(mIndex));
        } else {
            activity.gotoPlayerActivity(mDevice);
        }
    }
}
