/*
 * Loads the record config of the selected device and lists three rows: an overwrite toggle, a
 * recording-length row and a pre-recording toggle, each tagged with a constant. A toggle event
 * fills both pending flags, the touched one from the event and the other from the kept record, so
 * the set command sends all four values. The length row opens its own page instead. The kept
 * record changes only in onSaved.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.sdkdata.remoteConfig.record.Record;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's general recording settings: overwrite when the disk is full, recording length
 * (its own page) and pre-recording. A toggle is sent at once with the other values unchanged and
 * kept only after the device confirms.
 */
public class RecordSettingsFragment extends BaseRemoteListFragment {

    /**
     * Tags that link each list row to the branches of onItemEvent.
     */
    private static final String OVERWRITE = "OVERWRITE";
    private static final String DURATION = "DURATION";
    private static final String PRE_RECORD = "PRE_RECORD";

    private Device mDevice;

    /**
     * The values being sent: overwrite, then pre-record.
     */
    private boolean mPendingOverwrite;
    private boolean mPendingPreRecord;

    private final LoadCommand mGetCallback = new LoadCommand() {
        @Override
        public int sendCommand() {
            return mDevice.remoteGetRecordGenConfigSDK();
        }
    };

    private final SaveCommand mSetCallback = new SaveCommand(false) {
        @Override
        public int sendCommand() {
            // Length and post-record time come from the kept record, so a toggle never changes
            // them.
            Record record = mDevice.getDeviceRemoteManager().getRecord();
            return mDevice.remoteSetRecordGenConfigSDK(mPendingOverwrite, record.getRecordDur(),
                    record.getPostRecord(), mPendingPreRecord);
        }

        @Override
        protected void onSaved() {
            Record record = mDevice.getDeviceRemoteManager().getRecord();
            record.setIsOverWrite(mPendingOverwrite);
            record.setIsPreRecord(mPendingPreRecord);
        }
    };

    @Override
    protected int getTitleTextRes() {
        return R.string.recording_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        mDevice = getGlobalSelDevice();
        loadFromDevice(mDevice, BC_CMD_E.E_BC_CMD_GET_ADVRECORD, mDevice, mGetCallback);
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
        // Shows the length as text; the value itself is changed only on the length page.
        items.add(new RemoteSubItem(false, DURATION, Utility.getResString(R.string.recording_pack_duration_page_title),
                DeviceRemoteManager.getRecordDurString(record.getRecordDur())));
        items.add(new ToggleItem(PRE_RECORD, Utility.getResString(R.string.recording_page_pre_record),
                record.getIsPreRecord(), true));
        mAdapter.loadData(items);
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        // Shown again after the length page: the row shows the length that page kept.
        if (!hidden) {
            refreshDataAndItems();
        }
        return super.onFragmentHiddenChanged(hidden);
    }

    @Override
    public void onItemEvent(String tag, boolean value, Bundle data) {
        if (DURATION.equals(tag)) {
            goToSubFragment(new RecordDurationFragment());
            return;
        }
        Record record = mDevice.getDeviceRemoteManager().getRecord();
        // Without a loaded record or admin rights nothing is sent, and the case is handled as a
        // refused save.
        if (record == null || !mDevice.getHasAdminPermission()) {
            mSetCallback.onSaveFailed();
            return;
        }
        // Example: turning pre-record on while overwrite is on sends overwrite true (from the kept
        // record) and pre-record true (from the event).
        mPendingOverwrite = OVERWRITE.equals(tag) ? value : record.getIsOverWrite();
        mPendingPreRecord = PRE_RECORD.equals(tag) ? value : record.getIsPreRecord();
        saveToDevice(mDevice, BC_CMD_E.E_BC_CMD_SET_ADVRECORD, mDevice, mSetCallback);
    }
}
