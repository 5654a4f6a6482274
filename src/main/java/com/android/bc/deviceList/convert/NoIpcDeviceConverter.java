package com.android.bc.deviceList.convert;

import com.android.bc.R;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a recorder (a device with several channels that is not a base station) to a device item
 * with one camera per available channel. Recorder channels have no battery or PIR of their own and
 * are renamed in place.
 */
public class NoIpcDeviceConverter extends DeviceConverter {
    private static NoIpcDeviceConverter sInstance = new NoIpcDeviceConverter();

    public static NoIpcDeviceConverter getInstance() {
        return sInstance;
    }

    private NoIpcDeviceConverter() {

    }

    @Override
    public int configIcon(Device device) {
        return device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                ? R.drawable.devicelist_recorder_icon : R.drawable.devicelist_recorder_off_icon;
    }

    @Override
    List<Viewable> configCameras(Device device) {
        List<Viewable> cameras = new ArrayList<>();
        for (Channel channel : device.getAvailableChannelListSorted()) {
            // A channel without video says so under its name.
            String status = channel.getIsVideoLostFromSDK()
                    ? Utility.getResString(R.string.player_views_channel_selection_page_video_loss_state)
                    : "";
            cameras.add(new CameraItem(channel.getChannelName(), channel.getChannelLiveSnapPath(),
                    status, 0, -1, false, false, 0, false, true));
        }
        return cameras;
    }

    /**
     * 1 for a recorder with RF alarm support that the user may change; the button stays hidden
     * otherwise.
     */
    @Override
    int configAlarmType(Device device) {
        return device.getHasAdminPermission() && device.getIsSupportRf() ? 1 : 0;
    }

    /**
     * The alarm dialog's toggle position: 3 (on) when the stored RF alarm is on, else 1 (off).
     */
    @Override
    protected int configRFStatus(Device device) {
        Boolean isOpen = device.getDBDeviceInfo().getIsRfAlarmOpen();
        return isOpen != null && isOpen ? 3 : 1;
    }
}
