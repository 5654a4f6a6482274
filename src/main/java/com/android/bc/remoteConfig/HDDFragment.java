/*
 * Loads the storage list (hard disks, or an SD card on IPC devices) of the selected remote device,
 * shows it in a list and lets the user initialize one disk. callGetDataOnEnterPage sends the get
 * request on the device's own queue and registers mGetHddCallback, which copies the device's list
 * into mEditDevice and redraws. A format click opens a confirmation dialog that marks the chosen
 * disk as selected, and initHddProcess then sends every selected disk in one init command.
 * mSelGlobalDevice holds the device's list and mEditDevice the list this page edits; both are
 * fields from the base class.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;

import java.util.ArrayList;

public class HDDFragment extends BaseRemoteLoadFragment {

    // String final
    private static final String TAG = "HDDFragment";

    // View
    private ListView mListView;

    // Other
    private RemoteDeviceHDDAdapter mHDDAdapter;

    /**
     * Shows the empty-list message, worded for an SD card or a hard disk in refreshDataAndItems.
     */
    private TextView mHddNoDiskText;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {

        return false;
    }

    @Override

    protected int getContainerLayoutRes() {
        return R.layout.hdd_fragment_content;
    }

    @Override
    protected void findContainerChildViews() {
        // Runs when the base class builds the page; the adapter's format callback passes only the
        // row index on, and initHddClick turns it into a confirmation dialog.
        mListView = (ListView) getView().findViewById(R.id.hdd_listview);
        mHDDAdapter = new RemoteDeviceHDDAdapter(getContext());
        mHDDAdapter.setOnFormatClick(new RemoteDeviceHDDAdapter.OnFormatClick() {
            @Override
            public void onFormatClick(int hddIndex, View view) {
                initHddClick(hddIndex);
            }
        });
        mListView.setAdapter(mHDDAdapter);
        mHddNoDiskText = (TextView) getView().findViewById(R.id.hdd_no_disk_text);

        reportEvent("REMOTE_CONFIG", "enterHDDPage");
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_view_storage;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Load mode 0 is set before the request, -1 when it fails and 1 after the list arrives in
        // mGetHddCallback.
        setLoadMode(0);
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_HDD_CFG;
        // The open and the request run in a Runnable posted to the device object, not on the
        // calling thread.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                    int ret = mSelGlobalDevice.remoteGetHddJni();
                    // When sending fails outright no callback comes, so the failed state is set
                    // here; otherwise mGetHddCallback is registered for the reply.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        setLoadMode(-1);
                    } else {
                        UIHandler.getInstance().addCallbackToAll(bcCmdE, mGetHddCallback);
                    }
                }
            }
        });
    }

    /**
     * Redraws from mEditDevice: an empty list shows the no-disk container, a filled one hides it.
     * If the list is null neither branch runs, but the adapter is still notified.
     */
    @Override
    protected void refreshDataAndItems() {
        if (getView() != null) {
            View noneTip = getView().findViewById(R.id.hdd_no_disk_container);
            if (mEditDevice != null && mEditDevice.getHDDList() != null) {
                ArrayList<HDDInfo> hdds = mEditDevice.getHDDList();
                if (hdds.size() <= 0) {
                    noneTip.setVisibility(View.VISIBLE);

                    // The tip depends on the device type: SD card text for IPC devices, hard-disk
                    // text for the rest.
                    if (mSelGlobalDevice.getIsIPCDevice()) {
                        mHddNoDiskText.setText(R.string.hdd_config_page_no_sdcard_tip);
                    } else {
                        mHddNoDiskText.setText(R.string.hdd_config_page_no_hdd_tip);
                    }
                } else {
                    noneTip.setVisibility(View.GONE);
                    ArrayList<String> notFormatHDDNameList = new ArrayList<String>();
                    // Collects the labels of disks that report they need formatting.
                    for (int i = 0; i < hdds.size(); i++) {
                        if (hdds.get(i).getIsShouldFormat()) {
                            notFormatHDDNameList.add(hdds.get(i).getHDDLabel());
                        }
                    }
                    if (notFormatHDDNameList.size() == 0) {

                    }
                }
            }
            mHDDAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes a still-open format dialog before the page gives way to alarm live playback.
     */
    @Override
    public void onWillGoToPlayerForAlarmLive() {
        super.onWillGoToPlayerForAlarmLive();
        if (mInitDialog != null && mInitDialog.isShowing()) {
            mInitDialog.dismiss();
        }
    }

    @Override
    protected void onTitleRightButtonClick() {
    }

    /**
     * The init callback is an anonymous object, so it is removed by its command rather than by
     * reference like mGetHddCallback.
     */
    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallbackToAll(mGetHddCallback);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_INIT_HDD);
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    /**
     * Kept so onWillGoToPlayerForAlarmLive can close the confirmation dialog.
     */
    private AlertDialog mInitDialog;

    /**
     * Asks the user to confirm initializing the disk at hddIndex; nothing is sent until OK is
     * pressed. Without the edit device, its remote manager or its list, only an error is logged.
     */
    private void initHddClick(final int hddIndex) {
        if (mEditDevice != null && mEditDevice.getDeviceRemoteManager() != null && mEditDevice.getHDDList() !=
                null) {
            String initMakeSure;
            if (mEditDevice.getIsIPCDevice()) {
                initMakeSure = getResources().getString(R.string.hdd_config_page_make_sure_init_sd_card);
            } else {
                initMakeSure = getResources().getString(R.string.hdd_config_page_make_sure_init_hdd);
            }
            mInitDialog = new BCDialogBuilder(getContext())
                    .setTitle(R.string.hdd_config_page_init_button)
                    .setMessage(initMakeSure)
                    .setPositiveButton(R.string.common_dialog_ok_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    reportEvent("REMOTE_CONFIG", "remoteStorageFormat");
                                    ArrayList<HDDInfo> hdds = mEditDevice.getHDDList();
                                    // The list is read again at click time and the index
                                    // bounds-checked, because a reload may have replaced it while
                                    // the dialog was open.
                                    if (hdds != null && hdds.size() > hddIndex && hddIndex >= 0) {
                                        // Exactly one entry ends up selected: with three disks and
                                        // hddIndex 1, only entry 1 gets true and entries 0 and 2
                                        // get false, so initHddProcess sends one disk.
                                        for (int i = 0; i < hdds.size(); i++) {
                                            hdds.get(i).setIsSel(i == hddIndex);
                                        }
                                        initHddProcess(BC_CMD_E.E_BC_CMD_INIT_HDD);
                                    }
                                }
                            })
                    .setNegativeButton(R.string.common_dialog_cancel_button, null)
                    .show();
        } else {
            Log.e(TAG, "(onClick) --- tmpDevice or " + "tmpDevice.getDeviceRemoteManager() or " +
                    "tmpDevice.getHDDList()" + " is" +
                    " null");
        }
    }

    /**
     * Sends the init command for every entry of mEditDevice's list whose selected flag is set and
     * handles the reply. Without admin permission it shows an error and sends nothing.
     */
    private void initHddProcess(final BC_CMD_E bcCmdE) {
        if (null == mEditDevice || null == mSelGlobalDevice) {
            Log.e(TAG, "(initChannelViews) --- null == mEditDevice || null == mSelGlobalDevice");
            return;
        }

        if (!mSelGlobalDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            return;
        }

        // The progress bar is shown here and hidden by the success, failure or timeout callback;
        // if the send fails at once, showFailed runs instead.
        getProgressBar().show(R.string.hdd_config_page_init_hdd);
        mSelGlobalDevice.post(new Runnable() {
            public void run() {
                if (openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                    final ArrayList<HDDInfo> editHdds = mEditDevice.getHDDList();

                    //  the size of selected hdd
                    int selSize = 0;
                    // The first pass counts the selected entries so the two arrays can be sized
                    // exactly.
                    for (int i = 0; i < editHdds.size(); i++) {
                        if (editHdds.get(i).getIsSel()) {
                            selSize += 1;
                        }
                    }

                    //  get selected hdds and their storage type
                    int[] initHdds = new int[selSize];
                    int[] initHddsStorage = new int[selSize];
                    int selectIndex = -1;
                    // The second pass fills both arrays in list order; selectIndex starts at -1 so
                    // the first hit lands at 0. Example: entries 0..2 with only entry 1 selected
                    // give selSize 1 and initHdds[0] = entry 1's number.
                    for (int i = 0; i < editHdds.size(); i++) {
                        if (editHdds.get(i).getIsSel()) {
                            selectIndex += 1;
                            initHdds[selectIndex] = editHdds.get(i).getINumber();
                            initHddsStorage[selectIndex] = editHdds.get(i).getStorageType();
                        }
                    }

                    //  send init command
                    int ret = mSelGlobalDevice.remoteInitHddJni(initHdds, selSize, initHddsStorage);
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        showFailed();
                    } else {
                        // A new delegate is registered on each init; removeCallbacksOnDestroy
                        // removes all of them by command.
                        UIHandler.getInstance().addCallbackToAll(bcCmdE, new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                if (null != mSelGlobalDevice && null != mEditDevice) {
                                    //  mark formatted
                                    for (int i = 0; i < editHdds.size(); i++) {
                                        if (editHdds.get(i).getIsSel()) {
                                            editHdds.get(i).setHDDFormat(true);
                                            editHdds.get(i).setHDDMount(true);
                                        }
                                        editHdds.get(i).setIsSel(false);

                                    }
                                    // The device gets a new list of clone() results, not
                                    // mEditDevice's list object.
                                    ArrayList<HDDInfo> globalHddList = new ArrayList<HDDInfo>();
                                    for (HDDInfo hddInfo : editHdds) {
                                        globalHddList.add((HDDInfo) hddInfo.clone());
                                    }
                                    mSelGlobalDevice.setHDDInfoList(globalHddList);

                                    mSelGlobalDevice.setPlaybackHddState(0);
                                    getProgressBar().hide();
                                    showSuccessful(bcCmdE.getSucceedString());

                                    UIHandler.getInstance().postMessage(callbackObj,
                                            BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue(), 0);

                                    // IPC devices leave for the more page; for others the device's
                                    // list is cleared and the page reloads it, which registers
                                    // mGetHddCallback again.
                                    if (mSelGlobalDevice.getIsIPCDevice()) {
                                        backToMoreFragment(2);
                                    } else {
                                        mSelGlobalDevice.setHDDInfoList(null);
                                        callGetDataOnEnterPage();
                                    }
                                } else {
                                    Log.e(TAG, "(initChannelViews) --- null == mEditDevice || null == mSelGlobalDevice");
                                    return;
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                getProgressBar().hide();
                                showFailed(bcCmdE.getFailedString());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                getProgressBar().hide();
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Reply handler for the get request. It is one field reused on each reload, so
     * removeCallbacksOnDestroy can remove it by reference.
     */
    ICallbackDelegate mGetHddCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            ArrayList<HDDInfo> hdds = mSelGlobalDevice.getHDDList();

            // Builds a new list of clone() results so mEditDevice does not get the device's own
            // list object; a null device list is passed on as null, and then refreshDataAndItems
            // skips the list branch.
            ArrayList<HDDInfo> cloneHdds = null;
            if (null != hdds) {
                cloneHdds = new ArrayList<HDDInfo>();
                for (int i = 0; i < hdds.size(); i++) {
                    HDDInfo deviceHDD = (HDDInfo) hdds.get(i).clone();
                    cloneHdds.add(deviceHDD);
                }
            }
            mEditDevice.setHDDInfoList(cloneHdds);
            refreshDataAndItems();
            setLoadMode(1);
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


}
