package com.android.bc.deviceList.event;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;

import java.util.ArrayList;

/**
 * Turns the PIR alarm of one camera of a base station on or off. The camera is given by its place
 * among the base station's available channels as the list shows them; its RF id is its channel id.
 */
public class ChannelPirCallbackEvent extends RfAlarmEvent {
    private final int mIndex;
    private final boolean mIsOpen;
    private final DeviceListFragment mFragment;

    public ChannelPirCallbackEvent(Device device, int index, boolean isOpen, DeviceListFragment fragment) {
        super(device);
        mIndex = index;
        mIsOpen = isOpen;
        mFragment = fragment;
    }

    private Channel getChannel() {
        ArrayList<Channel> channels = mDevice.getAvailableChannelListSorted();
        return mIndex >= 0 && mIndex < channels.size() ? channels.get(mIndex) : null;
    }

    @Override
    public void onLoginSuccess() {
        Channel channel = getChannel();
        if (null != channel) {
            setRfAlarm(channel.getChannelId(), mIsOpen, false);
        }
    }

    @Override
    protected void onRfAlarmSet(boolean isEnable) {
        Channel channel = getChannel();
        if (null == channel) {
            return;
        }
        channel.getDBChannelInfo().setIsBaseChannelPIROpen(isEnable);
        GlobalAppManager.getInstance().updateDeviceInDB(mDevice);
        UIHandler.getInstance().postMessage(channel, BC_CMD_E.E_BC_CMD_BASE_GET_RF_CFG.getValue(), 0);
    }

    @Override
    protected void onRfAlarmSetFailed() {
        if (mFragment.getIsVisible()) {
            super.onRfAlarmSetFailed();
        }
    }
}
