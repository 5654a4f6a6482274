package com.android.bc.remoteConfig;

import android.os.Bundle;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Which channels record when motion is seen on the current channel: one toggle per channel of
 * the recorder, bound to that channel's byte in the motion config's record channels (1 records).
 * Each toggle is sent at once with the rest of the motion config unchanged.
 */
public class DeviceConfigRemoteMDRecordingSelFragemnt extends BaseRemoteListFragment {

    private Channel mChannel;
    private Device mDevice;
    /**
     * The toggle being sent: its channel's index in the record channels and its new state.
     */
    private int mPendingChannelId;
    private boolean mPendingValue;

    private final LoadCommand mGetCallback = new LoadCommand() {
        @Override
        public int sendCommand() {
            return mChannel.remoteGetMotionJni();
        }
    };

    private final SaveCommand mSetCallback = new SaveCommand(false) {
        @Override
        public int sendCommand() {
            MDetector detector = (MDetector) mChannel.getChannelRemoteManager().getMDDetector().clone();
            detector.getRecordChannels()[mPendingChannelId] = (byte) (mPendingValue ? 1 : 0);
            return mChannel.remoteSetMotionJni(detector);
        }

        @Override
        protected void onSaved() {
            // The cached array takes the byte only once the device has it.
            mChannel.getChannelRemoteManager().getMDDetector().getRecordChannels()[mPendingChannelId] =
                    (byte) (mPendingValue ? 1 : 0);
        }
    };

    @Override
    protected int getTitleTextRes() {
        return R.string.motion_config_page_triggered_recording_item;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        mChannel = getGlobalSelChannel();
        mDevice = mChannel.getDevice();
        loadFromDevice(mDevice, BC_CMD_E.E_BC_CMD_GET_MOTION, mChannel, mGetCallback);
    }

    /**
     * One toggle per channel that has a camera, tagged with its channel id.
     */
    @Override
    protected void refreshDataAndItems() {
        MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
        if (detector == null) {
            return;
        }
        List<Viewable> items = new ArrayList<>();
        items.add(new BlankItem());
        for (Channel channel : mDevice.getChannelListSorted()) {
            if (channel.getIsVideoLostFromSDK()) {
                continue;
            }
            int id = channel.getChannelId();
            items.add(new ToggleItem(String.valueOf(id), channel.getChannelName(),
                    detector.isChannelTriggerRecord(id), false));
        }
        mAdapter.loadData(items);
    }

    @Override
    public void onItemEvent(String tag, boolean value, Bundle data) {
        if (!mDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            refreshDataAndItems();
            return;
        }
        mPendingChannelId = Integer.parseInt(tag);
        mPendingValue = value;
        saveToDevice(mDevice, BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, mSetCallback);
    }
}
