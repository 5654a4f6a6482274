package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.ArrayList;
import java.util.List;

/**
 * FTP upload per channel of a recorder: one toggle for each channel that has a camera, read from
 * and written to that channel's FTP task. The page shows once every channel's task has arrived.
 */
public class SetFtpChannelFragment extends TempBaseLoadingFragment
        implements BCRemoteRecyclerAdapter.OnItemEventListener {

    private Device mDevice;
    private final List<Channel> mChannels = new ArrayList<>();
    private BCRemoteRecyclerAdapter mAdapter;
    /**
     * Channels whose task has not arrived yet; -1 once one failed.
     */
    private int mPendingCount;

    /**
     * The toggle being sent.
     */
    private Channel mPendingChannel;
    private boolean mPendingValue;

    private final ICallbackDelegate mGetCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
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

    private final ICallbackDelegate mSetCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            setNavProgress(false);
            mPendingChannel.getFtpTaskInfoBean().setIsEnable(mPendingValue);
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            onSetFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            onSetFailed();
        }
    };

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_recycler_list_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.ftp_upload_settings_page_upload_button;
    }

    @Override
    protected void findContainerChildViews() {
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.remote_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new BCRemoteRecyclerAdapter(null);
        mAdapter.setOnItemEventListener(this);
        recyclerView.setAdapter(mAdapter);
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
        setLoadMode(0);
        mPendingCount = mChannels.size();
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
            if (channel.getFtpTaskInfoBean() != null) {
                items.add(new ToggleItem(String.valueOf(i), channel.getChannelName(),
                        channel.getFtpTaskInfoBean().getIsEnable(), false));
            }
        }
        mAdapter.loadData(items);
    }

    @Override
    public void onItemEvent(String tag, final boolean value, Bundle data) {
        final Channel channel = mChannels.get(Integer.parseInt(tag));
        mPendingChannel = channel;
        mPendingValue = value;
        setNavProgress(true);
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetFtpTaskInfoJni(value, channel.getFtpTaskInfoBean().getTimeTable());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                onSetFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_FTPTASK, channel, mSetCallback);
    }

    /**
     * Redraws from the stored tasks, which a failed set never changed.
     */
    private void onSetFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDataAndItems();
            }
        });
        showFailed(R.string.common_operate_failed);
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected void onTitleRightButtonClick() {
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        for (Channel channel : mChannels) {
            UIHandler.getInstance().removeCallback(channel, mGetCallback);
            UIHandler.getInstance().removeCallback(channel, mSetCallback);
        }
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
