/*
 * Lists the three record pack durations 30, 45 and 60 and marks the one the device currently
 * stores. mItemTypes and mStringList use the same index, so a clicked position maps straight to a
 * duration. A click highlights the row at once, then sends the record config with only the
 * duration changed. On success it stores the new duration and returns to the previous page. On
 * failure iniData rebuilds the list from the stored duration, which moves the highlight back.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.record.Record;

import java.util.ArrayList;

public class RecordDurationFragment extends RemotePositionSelBaseFragment
        implements RemotePositionSelPage.IPositionPageDelegate {

    private static final String TAG = "RecordDurationFragment";

    private ArrayList<Integer> mItemTypes;

    private ICallbackDelegate mCallback;

    @Override
    public void initViews() {
        super.initViews();
        mPage.setDelegate(this);
    }

    @Override
    public void iniData() {
        if (null == mStringList) {
            Log.e(TAG, "(iniData) --- is null");
            return;
        }

        mPage.getNavigationBar().setTitle(R.string.recording_pack_duration_page_title);
        mStringList.clear();
        // Each call rebuilds both lists from scratch, so a call after a failure cannot duplicate
        // rows.
        Device globalSelDevice = getGlobalSelDevice();
        //init data
        mItemTypes  = new ArrayList<>();
        // The durations are filled before the record check below, so listItemClick can still map
        // positions even when the list is left empty.
        mItemTypes.add(0, 30);
        mItemTypes.add(1, 45);
        mItemTypes.add(2, 60);

        if (globalSelDevice.getDeviceRemoteManager() == null
                || globalSelDevice.getDeviceRemoteManager().getRecord() == null) {
            Log.e(TAG, "(iniData) --- globalSelDevice.getDeviceRemoteManager()"
                    + " or null == globalSelDevice.getDeviceRemoteManager().getRecord()");
            return;
        }
        for (int i = 0; i < mItemTypes.size(); i++) {
            mStringList.add(i, DeviceRemoteManager.getRecordDurString(mItemTypes.get(i)));
            // For example, a stored duration of 45 selects index 1. If it matches none of the
            // three values, mSelIndex keeps its previous value.
            if (globalSelDevice.getDeviceRemoteManager().getRecord().getRecordDur()
                    == mItemTypes.get(i)) {
                mSelIndex = i;
            }
        }

        mPage.refreshListData(mStringList, mSelIndex);
    }

    @Override
    public void leftClick() {
        // The left navigation button behaves like the system back key.
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void listItemClick(View view, int position) {
        mPage.refreshSel(position);
        reportEvent("remoteRecordDuration");
        // The row is highlighted before the device answers; a failure calls iniData, which moves
        // the highlight back.
        setRecordData(mItemTypes.get(position));
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

    private void setRecordData(final int recDur) {
        Log.d(getClass().getName(), "fortest (setRecordData) --- recDur = " + recDur);
        final Device selGlobalDevice = getGlobalSelDevice();
        if (selGlobalDevice == null) {
            Log.e(TAG, "(setRecordData) --- mSelGlobalDevice is null");
            return;
        }
        final Record record = selGlobalDevice.getDeviceRemoteManager().getRecord();
        if (record == null) {
            Log.e(TAG, "(setRecordData) --- record is null");
            return;
        }

        setNavProgress(true);
        selGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // If the device cannot be opened, nothing is sent and the list is redrawn from the
                // stored duration.
                if (!selGlobalDevice.openDevice()) {
                    showFailed();
                    return;
                }

                // Overwrite, post-record and pre-record are sent with their stored values, so only
                // the duration changes.
                int ret = selGlobalDevice.remoteSetRecordGenConfigSDK(
                        record.getIsOverWrite(),
                        recDur,
                        record.getPostRecord(),
                        record.getIsPreRecord());
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    showFailed();
                } else {
                    // The earlier callback for this command is removed first, so a fast second
                    // click does not leave two handlers that both go back.
                    if (mCallback != null) {
                        UIHandler.getInstance().removeCallback(BC_CMD_E.E_BC_CMD_SET_ADVRECORD, mCallback);
                    }
                    mCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object o, int i) {
                            if (selGlobalDevice.getDeviceRemoteManager().getRecord() == null) {
                                Log.e(TAG, "(successCallback) "
                                        + "---mSelGlobalDevice.getDeviceRemoteManager()."
                                        + "getRecord() is null");
                                return;
                            }
                            // The duration is written locally only after the device confirms, so
                            // iniData keeps showing the old value while the request is pending or
                            // has failed.
                            selGlobalDevice.getDeviceRemoteManager().getRecord().setRecordDur(recDur);

                            setNavProgress(false);
                            backToLastFragment();
                        }

                        @Override
                        public void failCallback(Object o, int i) {
                            showFailed();
                        }

                        @Override
                        public void timeoutCallback(Object o, int i) {
                            showFailed();
                        }
                    };
                    UIHandler.getInstance().addCallback(
                            BC_CMD_E.E_BC_CMD_SET_ADVRECORD, selGlobalDevice, mCallback);
                }
            }
        });
    }

    @Override
    protected void showFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because failures are reported from the device's thread.
                iniData();
            }
        });
        super.showFailed();
    }

    @Override
    public void onDestroy() {
        // Removed by command, the same key used when a newer click replaces the callback.
        UIHandler.getInstance().removeCallback(BC_CMD_E.E_BC_CMD_SET_ADVRECORD, mCallback);
        super.onDestroy();
    }
}
