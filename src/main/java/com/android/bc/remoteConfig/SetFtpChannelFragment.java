/*
 * Keeps only the channels without video loss, sends one FTP task request for each of them, and
 * counts the answers down in mPendingCount. When the count reaches zero, the page leaves loading
 * mode and builds one toggle for each channel that has task info. A toggle change is sent through
 * the one shared mSetCallback, which reads the channel and value left in the mPending fields. On
 * destroy, the get and set callbacks registered under each channel are removed.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.ArrayList;
import java.util.List;

/**
 * FTP upload per channel of a recorder: one toggle for each channel that has a camera, read from
 * and written to that channel's FTP task. The page shows once every channel's task has arrived.
 */
public class SetFtpChannelFragment extends BaseRemoteListFragment {

    /**
     * Taken again from the globally edited channel each time the page is entered; every get and
     * set goes through this device.
     */
    private Device mDevice;
    /**
     * A channel's index in this list is its toggle's tag, so refreshDataAndItems and onItemEvent
     * must use the same list.
     */
    private final List<Channel> mChannels = new ArrayList<>();
    /**
     * Channels whose task has not arrived yet; -1 once one failed.
     */
    private int mPendingCount;

    /**
     * The toggle being sent.
     */
    private Channel mPendingChannel;
    /**
     * The enable flag being sent, which onSaved copies into the channel's bean once the device
     * confirms.
     */
    private boolean mPendingValue;

    private final ICallbackDelegate mGetCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            // For example, with three channels the count goes 3, 2, 1, 0 and the page shows. After
            // a failure it starts at -1 and only goes lower, so it never reaches zero.
            mPendingCount--;
            if (mPendingCount == 0) {
                setLoadMode(1);
                refreshDataAndItems();
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            onGetFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            onGetFailed();
        }
    };

    private final SaveCommand mSetCallback = new SaveCommand(false) {
        @Override
        public int sendCommand() {
            // The new enable flag is sent with the channel's existing time table, so only the
            // switch changes.
            return mPendingChannel.remoteSetFtpTaskInfoJni(mPendingValue, mPendingChannel.getFtpTaskInfoBean().getTimeTable());
        }

        @Override
        protected void onSaved() {
            // The local bean changes only after the device confirms, so a rebuilt list shows the
            // value the device holds.
            mPendingChannel.getFtpTaskInfoBean().setIsEnable(mPendingValue);
        }
    };

    @Override
    protected int getTitleTextRes() {
        return R.string.ftp_upload_settings_page_upload_button;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        mDevice = getGlobalEditChannel().getDevice();
        mChannels.clear();
        for (Channel channel : mDevice.getChannelListSorted()) {
            if (!channel.getIsVideoLostFromSDK()) {
                mChannels.add(channel);
            }
        }
        // The count is set before any request is posted, so every answer counts down from the full
        // number of channels.
        setLoadMode(0);
        mPendingCount = mChannels.size();
        // With no channel that has a camera, no answer would ever come, so the page shows at once
        // as an empty list.
        if (mChannels.isEmpty()) {
            setLoadMode(1);
            refreshDataAndItems();
        }
        for (final Channel channel : mChannels) {
            mDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return channel.remoteGetFtpTaskInfoJni();
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                    // A command that cannot be sent, depending on the device state, fails the page
                    // the same way a failed answer does.
                    onGetFailed();
                }
            }, BC_CMD_E.E_BC_CMD_GET_FTPTASK, channel, mGetCallback);
        }
    }

    /**
     * One failed channel fails the page; the count is spent so later answers change nothing.
     */
    private void onGetFailed() {
        mPendingCount = -1;
        setLoadMode(-1);
    }

    @Override
    protected void refreshDataAndItems() {
        List<Viewable> items = new ArrayList<>();
        items.add(new BlankItem());
        for (int i = 0; i < mChannels.size(); i++) {
            Channel channel = mChannels.get(i);
            // Channels with no task info get no toggle, but the tag stays the index i in
            // mChannels, so the tags still match.
            if (channel.getFtpTaskInfoBean() != null) {
                items.add(new ToggleItem(String.valueOf(i), channel.getChannelName(),
                        channel.getFtpTaskInfoBean().getIsEnable(), false));
            }
        }
        mAdapter.loadData(items);
    }

    @Override
    public void onItemEvent(String tag, boolean value, Bundle data) {
        // The tag is the channel's index in mChannels, set as a string in refreshDataAndItems.
        mPendingChannel = mChannels.get(Integer.parseInt(tag));
        mPendingValue = value;
        saveToDevice(mDevice, BC_CMD_E.E_BC_CMD_SET_FTPTASK, mPendingChannel, mSetCallback);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        for (Channel channel : mChannels) {
            // Both callbacks are removed under each channel, because the requests were posted with
            // the channel as their handle.
            UIHandler.getInstance().removeCallback(channel, mGetCallback);
            UIHandler.getInstance().removeCallback(channel, mSetCallback);
        }
    }
}
