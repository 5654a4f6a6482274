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
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Which channels record when motion is seen on the current channel: one toggle per channel of
 * the recorder, bound to that channel's byte in the motion config's record channels (1 records).
 * Each toggle is sent at once with the rest of the motion config unchanged.
 */
public class DeviceConfigRemoteMDRecordingSelFragemnt extends TempBaseLoadingFragment
        implements BCRemoteRecyclerAdapter.OnItemEventListener {

    private Channel mChannel;
    private Device mDevice;
    private BCRemoteRecyclerAdapter mAdapter;
    /**
     * The toggle being sent: its channel's index in the record channels and its new state.
     */
    private int mPendingChannelId;
    private boolean mPendingValue;

    private final ICallbackDelegate mGetCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            setLoadMode(1);
            refreshDataAndItems();
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            setLoadMode(-1);
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            setLoadMode(-1);
        }
    };

    private final ICallbackDelegate mSetCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            setNavProgress(false);
            // The cached array takes the byte only once the device has it.
            mChannel.getChannelRemoteManager().getMDDetector().getRecordChannels()[mPendingChannelId] =
                    (byte) (mPendingValue ? 1 : 0);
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
        return R.string.motion_config_page_triggered_recording_item;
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
        mChannel = getGlobalSelChannel();
        mDevice = mChannel.getDevice();
        setLoadMode(0);
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteGetMotionJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                setLoadMode(-1);
            }
        }, BC_CMD_E.E_BC_CMD_GET_MOTION, mChannel, mGetCallback);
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
    public void onItemEvent(String tag, final boolean value, Bundle data) {
        final int channelId = Integer.parseInt(tag);
        if (!mDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            refreshDataAndItems();
            return;
        }
        mPendingChannelId = channelId;
        mPendingValue = value;
        setNavProgress(true);
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                MDetector detector = (MDetector) mChannel.getChannelRemoteManager().getMDDetector().clone();
                detector.getRecordChannels()[channelId] = (byte) (value ? 1 : 0);
                return mChannel.remoteSetMotionJni(detector);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                onSetFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, mSetCallback);
    }

    /**
     * Redraws from the cached config, which a failed set never changed.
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
        UIHandler.getInstance().removeCallback(mChannel, mGetCallback);
        UIHandler.getInstance().removeCallback(mChannel, mSetCallback);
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
