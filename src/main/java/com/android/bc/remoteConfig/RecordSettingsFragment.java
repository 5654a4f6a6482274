package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.record.Record;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's general recording settings: overwrite when the disk is full, recording length
 * (its own page) and pre-recording. A toggle is sent at once with the other values unchanged and
 * kept only after the device confirms.
 */
public class RecordSettingsFragment extends TempBaseLoadingFragment
        implements BCRemoteRecyclerAdapter.OnItemEventListener {

    private static final String OVERWRITE = "OVERWRITE";
    private static final String DURATION = "DURATION";
    private static final String PRE_RECORD = "PRE_RECORD";

    private Device mDevice;
    private BCRemoteRecyclerAdapter mAdapter;

    /**
     * The values being sent: overwrite, then pre-record.
     */
    private boolean mPendingOverwrite;
    private boolean mPendingPreRecord;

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
            Record record = mDevice.getDeviceRemoteManager().getRecord();
            record.setIsOverWrite(mPendingOverwrite);
            record.setIsPreRecord(mPendingPreRecord);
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
        return R.string.recording_page_title;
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
        mDevice = getGlobalSelDevice();
        setLoadMode(0);
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteGetRecordGenConfigSDK();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                setLoadMode(-1);
            }
        }, BC_CMD_E.E_BC_CMD_GET_ADVRECORD, mDevice, mGetCallback);
    }

    @Override
    protected void refreshDataAndItems() {
        Record record = mDevice.getDeviceRemoteManager().getRecord();
        if (record == null) {
            return;
        }
        List<Viewable> items = new ArrayList<>();
        items.add(new BlankItem());
        items.add(new ToggleItem(OVERWRITE, Utility.getResString(R.string.recording_page_overwrite),
                record.getIsOverWrite(), false));
        items.add(new RemoteSubItem(false, DURATION, Utility.getResString(R.string.recording_pack_duration_page_title),
                DeviceRemoteManager.getRecordDurString(record.getRecordDur())));
        items.add(new ToggleItem(PRE_RECORD, Utility.getResString(R.string.recording_page_pre_record),
                record.getIsPreRecord(), true));
        mAdapter.loadData(items);
    }

    @Override
    public void onItemEvent(String tag, boolean value, Bundle data) {
        if (DURATION.equals(tag)) {
            goToSubFragment(new RecordDurationFragment());
            return;
        }
        final Record record = mDevice.getDeviceRemoteManager().getRecord();
        if (record == null || !mDevice.getHasAdminPermission()) {
            onSetFailed();
            return;
        }
        mPendingOverwrite = OVERWRITE.equals(tag) ? value : record.getIsOverWrite();
        mPendingPreRecord = PRE_RECORD.equals(tag) ? value : record.getIsPreRecord();
        setNavProgress(true);
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteSetRecordGenConfigSDK(mPendingOverwrite, record.getRecordDur(),
                        record.getPostRecord(), mPendingPreRecord);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
                onSetFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_ADVRECORD, mDevice, mSetCallback);
    }

    /**
     * Redraws from the stored record, which a failed set never changed.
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
        UIHandler.getInstance().removeCallback(mDevice, mGetCallback);
        UIHandler.getInstance().removeCallback(mDevice, mSetCallback);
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
