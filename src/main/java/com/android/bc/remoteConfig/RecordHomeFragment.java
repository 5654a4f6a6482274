/*
 * Shows the recording settings page for the selected device and channel. On entry it opens the
 * device, reads whichever of the RF/PIR config, record schedule and motion config the device
 * supports, then builds a list of toggle and navigation rows. Each request is posted to the
 * device, and its result arrives through an ICallbackDelegate registered with UIHandler that
 * reports success, failure or timeout to a shared MultiTaskStateMonitor keyed by command value.
 * When every tracked task has finished, the monitor's listener either sets the load mode and
 * rebuilds the rows or, for the record toggle, reverts it.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.OutputSchedule.RecordNewScheduleFragment;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Driven by base-class hooks: callGetDataOnEnterPage loads data, refreshDataAndItems builds rows
 * from cached config, and removeCallbacksOnDestroy unregisters the delegates.
 */
public class RecordHomeFragment extends TempBaseLoadingFragment {
    /**
     * Tags shared by the list rows and the click dispatcher in findContainerChildViews; a row's
     * tag alone decides which branch handles its event.
     */
    public static final String RECORD_SCHEDULE_KEY = "RECORD_SCHEDULE_KEY";
    public static final String RECORD_SETTING_KEY = "RECORD_SETTING_KEY";
    public static final String RECORD_TOGGLE_KEY = "RECORD_TOGGLE_KEY";
    public static final String TRIGGER_RECORD = "TRIGGER_RECORD";
    private RecyclerView mReView;
    private BCRemoteRecyclerAdapter mCommonUserAdapter;
    /**
     * One monitor serves both page load and the record toggle; each sets a fresh task list of
     * BC_CMD_E values before posting its requests, and the listener fires once all listed tasks
     * report.
     */
    private MultiTaskStateMonitor mMonitor = new MultiTaskStateMonitor();
    /**
     * Delegates are created lazily on first use and reused afterwards; each is re-registered with
     * UIHandler per request and unregistered in removeCallbacksOnDestroy against the same device
     * or channel it was added on.
     */
    private ICallbackDelegate mGetPirCallback;
    private ICallbackDelegate mGetMdCallback;
    private ICallbackDelegate mGeRecScheduleCallback;
    private ICallbackDelegate mSetRecordScheCallback;
    private ICallbackDelegate mSetPirCallback;
    /**
     * Replaced on every rebuild that shows a toggle and null until the first such rebuild; the set
     * delegates read its current state when updating cached config.
     */
    private ToggleItem mRecToggleItem;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.record_main_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        // The adapter starts empty; rows only appear once refreshDataAndItems loads them after the
        // reads succeed.
        mReView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        mCommonUserAdapter = new BCRemoteRecyclerAdapter(new ArrayList<Viewable>());
        mReView.setAdapter(mCommonUserAdapter);
        mReView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mCommonUserAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                // Only the toggle branch uses switchValue; the other tags open a sub-fragment, and
                // any tag not listed falls through with no action.
                switch (tag) {
                    case RECORD_TOGGLE_KEY:
                        onEnableToggle(switchValue);
                        break;
                    case RECORD_SETTING_KEY:
                        RecordSettingsFragment recordSettingsFragment = new RecordSettingsFragment();
                        goToSubFragment(recordSettingsFragment);
                        break;
                    case RECORD_SCHEDULE_KEY:
                        reportEvent("remoteRecordSchedule");
                        RecordNewScheduleFragment scheFragment = new RecordNewScheduleFragment();
                        goToSubFragment(scheFragment);
                        break;
                    case TRIGGER_RECORD:
                        DeviceConfigRemoteMDRecordingSelFragemnt channelFragment = new DeviceConfigRemoteMDRecordingSelFragemnt();
                        goToSubFragment(channelFragment);
                        break;

                }
            }
        });
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_storage_section_record_item_label;
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void callGetDataOnEnterPage() {
        // With no selected device or channel nothing is requested and setLoadMode is never called.
        final Device selDevice = getGlobalSelDevice();
        Channel globalSelChannel = getGlobalSelChannel();

        if (selDevice == null || globalSelChannel == null) {
            return;
        }
        // load modes: 0 loading, 1 normal, -1 failed, -2 open error, -3 wrong password
        setLoadMode(0);

        // Reads only start once the device is open; open errors and wrong passwords get their own
        // load modes rather than the generic failure mode.
        selDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                boolean supportPIRRecord = getIsSupportPirRecord();
                boolean supportRecordPlan = getIsSupportRecordSchedule();
                boolean supportMdTriggerRec = getIsSupportMdTriggerRecord();
                // Example: a device with PIR and schedule support but no motion-triggered
                // recording yields two tasks, RF config get and record schedule get, and the page
                // shows only after both succeed.
                List<Integer> mulTaskIds = new ArrayList<Integer>();
                if (supportPIRRecord) {
                    mulTaskIds.add(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                }
                if (supportRecordPlan) {
                    mulTaskIds.add(BC_CMD_E.E_BC_CMD_GET_RECORDSCHED.getValue());
                }
                if (supportMdTriggerRec) {
                    mulTaskIds.add(BC_CMD_E.E_BC_CMD_GET_MOTION.getValue());
                }
                // The task list is set before any request is posted so every result the delegates
                // report belongs to this batch.
                mMonitor.setMonitorMulTasks(mulTaskIds, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                    @Override
                    public void onMultiTasksAllFinish(boolean isAllSucceed, HashMap<Integer, Boolean> taskStateList) {
                        // A single failed or timed-out task selects the failure mode; rows are
                        // rebuilt only when all reads succeed.
                        if (isAllSucceed) {
                            setLoadMode(1);
                            refreshDataAndItems();
                        } else {
                            setLoadMode(-1);
                        }
                    }
                });
                // Requests follow the same support flags as the task list, so each tracked task
                // gets exactly one request.
                if (supportPIRRecord) {
                    getPirData();
                }
                if (supportRecordPlan) {
                    getRecordSchedule();
                }
                if (supportMdTriggerRec) {
                    // This runs in addition to the reads started above. Its task was added only
                    // when motion trigger recording is supported.
                    ensureMDTriggerRecordOn();
                }


            }

            @Override
            public void onError(int errorCode) {
                setLoadMode(-2);
            }

            @Override
            public void onWrongPassword() {
                setLoadMode(-3);
            }
        });


    }

    /**
     * Called from the toggle row with the new switch value; the row shows a processing state until
     * the writes finish or fail.
     */
    private void onEnableToggle(final boolean switchValue) {
        // The toggle row exists only after a rebuild, so an event arriving earlier is logged and
        // dropped.
        if (mRecToggleItem == null) {
            Log.e(getClass().getName(), "(onEnableToggle) --- mRecToggleItem is null");
            return;
        }
        setIsRecToggleProcessing(true);
        reportEvent(switchValue ? "remoteRecordEnable" : "remoteRecordDisable");

        final Device selDevice = getGlobalSelDevice();
        selDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                boolean supportPIRRecord = getIsSupportPirRecord();
                boolean supportRecordPlan = getIsSupportRecordSchedule();

                // Only set commands are tracked here; the same switchValue goes to both the PIR
                // config and the record schedule so the two stay in step.
                List<Integer> mulTaskIds = new ArrayList<Integer>();
                if (supportPIRRecord) {
                    mulTaskIds.add(BC_CMD_E.E_BC_CMD_SET_RF_CFG.getValue());
                }
                if (supportRecordPlan) {
                    mulTaskIds.add(BC_CMD_E.E_BC_CMD_SET_RECORDSCHED.getValue());
                }
                mMonitor.setMonitorMulTasks(mulTaskIds, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                    @Override
                    public void onMultiTasksAllFinish(boolean isAllSucceed, HashMap<Integer, Boolean> taskStateList) {
                        // The set delegates have just updated the cached flags, so the rebuild
                        // shows or hides the settings, schedule and trigger rows to match the new
                        // toggle state.
                        if (isAllSucceed) {
                            setIsRecToggleProcessing(false);
                            refreshDataAndItems();
                        } else {
                            onToggleFailed(switchValue);
                        }
                    }
                });
                // Requests are posted in the same order and under the same flags as the task list.
                if (supportPIRRecord) {
                    setPirRec(switchValue);
                }
                if (supportRecordPlan) {
                    setRecordSchedule(switchValue);
                }
            }

            @Override
            public void onError(int errorCode) {
                onToggleFailed(switchValue);
            }

            @Override
            public void onWrongPassword() {
                onToggleFailed(switchValue);
            }
        });

    }

    /**
     * Marks the toggle busy or idle and redraws the whole list; requires mRecToggleItem to be
     * non-null.
     */
    private void setIsRecToggleProcessing(boolean isProcessing) {
        mRecToggleItem.setProcessing(isProcessing);
        mCommonUserAdapter.notifyDataSetChanged();
    }

    /**
     * Clears processing, then flips the toggle's current value, so a row switched from off to on
     * shows off again, and shows a generic failure toast. Used for open errors, wrong passwords
     * and any failed set task.
     */
    private void onToggleFailed(boolean switchValue) {
        setIsRecToggleProcessing(false);
        mRecToggleItem.setIsToggled(!mRecToggleItem.isToggled());
        mCommonUserAdapter.notifyDataSetChanged();
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    /**
     * Writes the enable flag together with the time table last loaded into the channel's record
     * task info, so only the on/off state is meant to change.
     */
    private void setRecordSchedule(final boolean isSwitchOn) {
        final Channel globalSelChannel = getGlobalSelChannel();
        Device selDevice = getGlobalSelDevice();
        selDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = globalSelChannel.remoteSetRecordSchedule(isSwitchOn, globalSelChannel.getChannelRemoteManager().getRecordTaskInfo().getTimeTable());
                // Device post job started failed, or call back error
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_RECORDSCHED.getValue());
                } else {
                    // Built once and reused; on success it stores the toggle row's state, not
                    // isSwitchOn, into the cached record task info that refreshDataAndItems reads.
                    if (mSetRecordScheCallback == null) {
                        mSetRecordScheCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                globalSelChannel.getChannelRemoteManager().getRecordTaskInfo().setIsEnable(mRecToggleItem.isToggled());
                                Log.d(getClass().getName(), "fortest (successCallback) --- setRecordSchedule");
                                mMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_SET_RECORDSCHED.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                mMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_RECORDSCHED.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_SET_RECORDSCHED.getValue());
                            }
                        };
                    }
                    // Registered per request against the channel, matching the removal target in
                    // removeCallbacksOnDestroy.
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_RECORDSCHED, globalSelChannel, mSetRecordScheCallback);
                }

            }
        });
    }

    /**
     * Each delegate is removed from the same target it was added on: PIR delegates on the device,
     * motion and schedule delegates on the channel. Delegates never created are passed here as
     * null.
     */
    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mGetPirCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mGetMdCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mGeRecScheduleCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mSetRecordScheCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mSetPirCallback);
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

    /**
     * Sends the device's cached RF detector config with every field taken from the cache except
     * the record flag, which takes isSwitchOn.
     */
    private void setPirRec(final boolean isSwitchOn) {
        Log.d(getClass().getName(), "fortest (setPirRec) --- ");
        final Device selDevice = getGlobalSelDevice();
        selDevice.post(new Runnable() {
            @Override
            public void run() {
                RFDetector rfDetector = selDevice.getRFDetector();
                int ret = selDevice.remoteSetRfAlarmCfgJni(rfDetector.isCopyTo(), rfDetector.getRfId(), rfDetector.getIsEnable(),
                        rfDetector.getInvalid(), rfDetector.getIsAudioWarning(), rfDetector.getIsSendPush(), rfDetector.getIsSendEmail(),
                        isSwitchOn, rfDetector.getTimeTable(), rfDetector.getSensitivityMode(), rfDetector.getSensitivityValue(), rfDetector.isReduceFalseAlarm());
                final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_SET_RF_CFG;
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMonitor.taskFailed(bcCmdE.getValue());
                } else {
                    // Created on the first toggle and reused; on success it copies the toggle
                    // row's state into the cached RF detector's record flag, which
                    // refreshDataAndItems reads.
                    if (mSetPirCallback == null) {
                        mSetPirCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                Log.d(getClass().getName(), "fortest (successCallback) --- setPirRec");
                                selDevice.getRFDetector().setIsRecord(mRecToggleItem.isToggled());
                                mMonitor.taskSucceeded(bcCmdE.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                mMonitor.taskFailed(bcCmdE.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mMonitor.taskTimeout(bcCmdE.getValue());
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(bcCmdE, selDevice, mSetPirCallback);
                }

            }
        });
    }

    /**
     * Motion-triggered recording needs all four: channel motion support, device playback support,
     * no device email-task support, and the channel's SDK flag. Device and channel are
     * dereferenced directly; both callers check them for null first.
     */
    private boolean getIsSupportMdTriggerRecord() {

        Channel globalSelChannel = getGlobalSelChannel();
        Device selDevice = getGlobalSelDevice();

        Log.d(getClass().getName(), "fortest (getIsSupportMdTriggerRecord) --- "
                + globalSelChannel.getIsSupportMotion()
                + selDevice.getIsSupportPlayback()
                + !selDevice.isSupportEmailTask()
                + globalSelChannel.getSupportMDTriggerRecordSDK()
                + globalSelChannel.getChannelId());
        return globalSelChannel.getIsSupportMotion()
                && selDevice.getIsSupportPlayback()
                && !selDevice.isSupportEmailTask()
                && globalSelChannel.getSupportMDTriggerRecordSDK();
    }

    /**
     * Schedule and PIR support come straight from device capability flags and decide which reads,
     * writes and rows this page uses.
     */
    private boolean getIsSupportRecordSchedule() {
        Device selDevice = getGlobalSelDevice();
        return selDevice.getIsSupportRecordScheduleConfig();
    }


    private boolean getIsSupportPirRecord() {
        Device selDevice = getGlobalSelDevice();
        return selDevice.getIsSupportPirCfg();
    }

    /**
     * Reads the channel's motion config and, if the channel is not yet set to trigger recording,
     * turns that on; this is the motion task of the page-load batch.
     */
    private void ensureMDTriggerRecordOn() {
        final Channel globalSelChannel = getGlobalSelChannel();
        Device selDevice = getGlobalSelDevice();
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_MOTION;
        selDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = globalSelChannel.remoteGetMotionJni();
                // Device post job started failed, or call back error
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMonitor.taskFailed(bcCmdE.getValue());
                } else {
                    if (mGetMdCallback == null) {
                        mGetMdCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                // The task is marked succeeded before any write, so loading does
                                // not wait for the motion update below, and the return of
                                // remoteSetMotionJni is not reported to the monitor.
                                mMonitor.taskSucceeded(bcCmdE.getValue());
                                MDetector mdDetector = globalSelChannel.getChannelRemoteManager().getMDDetector();
                                boolean isChannelTriggerRecord = mdDetector.isChannelTriggerRecord(globalSelChannel.getChannelId());
                                if (!isChannelTriggerRecord) {
                                    // The change goes onto a clone that is sent to the device and
                                    // onto the cached detector, so the cache matches what was
                                    // sent.
                                    MDetector tempData = (MDetector) mdDetector.clone();
                                    tempData.setChannelTriggerRec(globalSelChannel.getChannelId());
                                    mdDetector.setChannelTriggerRec(globalSelChannel.getChannelId());
                                    globalSelChannel.remoteSetMotionJni(tempData);
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                mMonitor.taskFailed(bcCmdE.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mMonitor.taskTimeout(bcCmdE.getValue());
                            }
                        };
                    }
                    // Uses the constant directly; it is the same command as bcCmdE.
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_MOTION, globalSelChannel, mGetMdCallback);
                }

            }
        });


    }

    /**
     * Requests the channel's record task info; its delegate only reports to the monitor, and the
     * page reads the result afterwards from the channel's remote manager.
     */
    private void getRecordSchedule() {
        final Channel globalSelChannel = getGlobalSelChannel();

        Device selDevice = getGlobalSelDevice();
        selDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = globalSelChannel.remoteGetRecordTaskInfoJni();
                // Device post job started failed, or call back error
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_RECORDSCHED.getValue());
                } else {
                    if (mGeRecScheduleCallback == null) {
                        mGeRecScheduleCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                mMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_RECORDSCHED.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                mMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_RECORDSCHED.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_RECORDSCHED.getValue());
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, globalSelChannel, mGeRecScheduleCallback);
                }
            }
        });
    }

    /**
     * Requests the RF alarm config with argument 0; the page reads the result afterwards from
     * selDevice.getRFDetector(). The delegate is registered on the device, not the channel.
     */
    private void getPirData() {
        final Device selDevice = getGlobalSelDevice();
        selDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = selDevice.remoteGetRfAlarmCfgJni(0);
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                } else {
                    if (mGetPirCallback == null) {
                        mGetPirCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                mMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                mMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_RF_CFG.getValue());
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_RF_CFG, selDevice, mGetPirCallback);
                }
            }
        });
    }

    /**
     * Rebuilds the whole row list from cached device and channel config; runs after a successful
     * load and after a successful toggle.
     */
    @Override
    protected void refreshDataAndItems() {
        // The device here comes from GlobalAppManager's current device, while the rest of the page
        // uses getGlobalSelDevice.
        Device selDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        Channel globalSelChannel = getGlobalSelChannel();

        if (selDevice == null || globalSelChannel == null) {
            Log.e(getClass().getName(), "(onActivityCreated) --- selDevice globalSelChannel is null");
        } else {
            //add items
            try {
                List<Viewable> itemList = new ArrayList<Viewable>();

                boolean isSupportRecordSettings = selDevice.getIsSupportRecordConfig();
                boolean recordToggle = false;
                boolean isShowToggle = false;
                boolean isToggleOn = false;
                boolean supportEventRecord = getIsSupportRecordSchedule();
                boolean supportPIRRecord = getIsSupportPirRecord();
                // With both schedule and PIR support the toggle shows on only when both sides are
                // enabled; for example, schedule enabled with PIR record off gives off. This
                // branch also adds one extra blank row ahead of the one added below.
                if (supportEventRecord && supportPIRRecord) {
                    itemList.add(new BlankItem());
                    recordToggle = true;
                    isShowToggle = true;
                    if (globalSelChannel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable() &&
                            selDevice.getRFDetector().getIsRecord()) {
                        isToggleOn = true;
                    } else {
                        isToggleOn = false;
                    }
                } else if (supportEventRecord) {
                    recordToggle = true;
                    isShowToggle = true;
                    isToggleOn = globalSelChannel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable();
                    Log.d(getClass().getName(), "fortest (refreshDataAndItems) --- "
                            + "globalSelChannel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable() = "
                            + globalSelChannel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable());
                } else if (supportPIRRecord) {
                    recordToggle = true;
                    isShowToggle = true;
                    isToggleOn = selDevice.getRFDetector().getIsRecord();
                    Log.d(getClass().getName(), "fortest (refreshDataAndItems) ---"
                            + "selDevice.getRFDetector().getIsRecord() " + selDevice.getRFDetector().getIsRecord());
                }


                // recordToggle and isShowToggle are always set together, so the toggle row appears
                // in each of the three supported branches and never otherwise.
                if (recordToggle) {
                    itemList.add(new BlankItem());
                    mRecToggleItem = new ToggleItem(RECORD_TOGGLE_KEY,
                            Utility.getResString(R.string.alarm_settings_page_action_record_tip),
                            isToggleOn, true);
                    itemList.add(mRecToggleItem);
                }

                itemList.add(new BlankItem());
                // Sub-rows are hidden while a shown toggle is off; when no toggle is shown they
                // depend only on their own support flags.
                if (isSupportRecordSettings && (isToggleOn || !isShowToggle)) {
                    // The first argument is true exactly when no schedule row can follow this one;
                    // the schedule and trigger rows always pass true.
                    itemList.add(new RemoteSubItem(supportEventRecord ? false : true, RECORD_SETTING_KEY, Utility.getResString(R.string.recording_page_title), ""));
                }

                if (supportEventRecord && (isToggleOn || !isShowToggle)) {
                    itemList.add(new RemoteSubItem(true, RECORD_SCHEDULE_KEY, Utility.getResString(R.string.common_schedule_page_title), ""));
                }
                // The trigger row also requires a non-IPC device and sits after its own blank row.
                if (getIsSupportMdTriggerRecord() && !selDevice.getIsIPCDevice() && (isToggleOn || !isShowToggle)) {
                    itemList.add(new BlankItem());
                    itemList.add(new RemoteSubItem(true, TRIGGER_RECORD, Utility.getResString(R.string.motion_config_page_triggered_recording_item), ""));
                }
                mCommonUserAdapter.loadData(itemList);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean isCurrenVisible) {
        return false;
    }
}
