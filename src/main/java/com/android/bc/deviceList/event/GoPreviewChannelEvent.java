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
public class GoPreviewChannelEvent extends GoPreviewDeviceEvent {
    private final int mIndex;

    public GoPreviewChannelEvent(Device device, DeviceListFragment fragment, int index) {
        super(device, fragment);
        mIndex = index;
    }

    @Override
    protected void openPlayer(BaseActivity activity) {
        // The channels may have been re-sorted since the tap; an index out of range then opens
        // the whole device.
        ArrayList<Channel> channels = mDevice.getAvailableChannelListSorted();
        if (mIndex >= 0 && mIndex < channels.size()) {
            activity.gotoPlayerActivity(channels.get(mIndex));
        } else {
            super.openPlayer(activity);
        }
    }
}
