/*
 * Edits the push-notification timetable for one day and sends it to the device. getHourEnableList
 * clones the channel's cached PushTaskInfo into mTempPushTaskInfo and turns the day into 24 hourly
 * codes (0 motion, 1 RF, -1 none). convertData later merges the edited codes back into that
 * clone's bit-flag timetable and copies the day to any extra days chosen. saveData sends the
 * result over JNI on the device's queue and waits for a UIHandler callback, whose success stores a
 * copy of the clone back into the channel; onBackPressed compares clone and cache to decide
 * whether to offer saving.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.content.DialogInterface;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.BaseSaveCallback;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the push schedule of a single day.
 * Companion:BaseEditScheduleFragment.java
 */

public class PushEditScheduleFragment extends BaseEditScheduleFragment {

    /**
     * Working copy of the channel's push timetable: created in getHourEnableList, rewritten by
     * convertData, and cloned into the channel only after the device confirms a save.
     */
    private PushTaskInfo mTempPushTaskInfo;
    /**
     * Created on the first save the device accepts, then reused for later saves; it stays
     * registered with UIHandler until removeCallbacksOnDestroy.
     */
    private SavePushScheduleInfoCallback mSetDataCallback;

    //the part of Initial data
    private List<Integer> mSelHourList = new ArrayList<>();

    /**
     * this part of function will be called in front page
     * Initialize the initialized data
     * @param editDayIndex: the index of day being modified
     * @param selHourList : list of selected hours
     */
    public void setInitData(int editDayIndex, List<Integer> selHourList) {
        // getHourEnableList and convertData use this index to find the day's 24 timetable slots.
        mEditDayIndex = editDayIndex;
        mSelHourList = selHourList;
    }

    @Override
    protected int getTitleTip() {
        return R.string.common_schedule_time_page_push_tip;
    }

    @Override
    protected boolean getIsSupportTiming() {
        return false;
    }

    @Override
    protected List<Integer> getHourEnableList() {
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        List<Integer> dataList = new ArrayList<>();
        // If any link in this chain is null, the returned list is empty and mTempPushTaskInfo
        // keeps whatever value it had before.
        if (channel != null && channel.getChannelRemoteManager() != null && channel.getChannelRemoteManager().getPushTaskInfo() != null) {
            // Cloned so that edits never touch the cached object before a save succeeds;
            // onBackPressed relies on the two being separate objects.
            mTempPushTaskInfo = (PushTaskInfo) channel.getChannelRemoteManager().getPushTaskInfo().clone();
            List<Boolean> mdEnableList = mTempPushTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD, mEditDayIndex);
            List<Boolean> rfEnableList = mTempPushTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF, mEditDayIndex);
            // Each hour gets one code, and motion wins when both types are on, so an hour enabled
            // for both yields 0; without an ability provider nothing is added at all.
            for (int i = 0; i < 24; i++) {
                if (null != mOnAbilityProvider) {
                    if (mOnAbilityProvider.getIsSupportMd() && mdEnableList != null && mdEnableList.size() == 24
                            && mdEnableList.get(i)) {
                        dataList.add(0);
                    } else if (mOnAbilityProvider.getIsSupportRf() && rfEnableList != null && rfEnableList.size() == 24
                            && rfEnableList.get(i)) {
                        dataList.add(1);
                    } else {
                        dataList.add(-1);
                    }
                }
            }
        }
        return dataList;
    }

    private Channel getSelChannel() {
        return GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    private Device getSelDevice() {
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    @Override
    protected List<Integer> getSelectHourList() {
        return mSelHourList;
    }

    @Override
    protected int getCurrentDayIndex() {
        return mEditDayIndex;
    }

    @Override
    public boolean onBackPressed() {
        PushTaskInfo glObj = getSelChannel().getChannelRemoteManager().getPushTaskInfo();
        convertData();
        // convertData has just written the edits into mTempPushTaskInfo, so any difference from
        // the cached object means unsaved changes; every branch returns true, consuming the back
        // press.
        if (glObj != null && mTempPushTaskInfo != null && !glObj.equals(mTempPushTaskInfo)) {
            mSafeInfoDialog = new BCDialogBuilder(getContext())
                    .setTitle(R.string.common_schedule_page_title)
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Leaves the page only after the device reports success.
                            saveData(true);
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PushEditScheduleFragment.super.onBackPressed();
                        }
                    })
                    .create();
            mSafeInfoDialog.show();
        } else {
            super.onBackPressed();
        }
        return true;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(getSelChannel(), mSetDataCallback);
    }

    @Override
    protected void saveData(final boolean isExitAfterSuccess) {
        final PushTaskInfo pushTaskInfo = convertData();
        final Device selDevice = getSelDevice();
        final Channel selChannel = getSelChannel();
        // When the device, the channel or the converted data is missing, nothing is sent and no
        // progress indicator is shown.
        if (selDevice != null && selChannel != null && pushTaskInfo != null) {
            setNavProgress(true);
            selDevice.post(new Runnable() {
                @Override
                public void run() {
                    if (openDeviceAndRefreshUIBeforeSet(selDevice)) {
                        int ret = selChannel.remoteSetPushTaskInfoJni(pushTaskInfo.getIsEnable(), pushTaskInfo.getTimeTable());
						// isFailedNoCallback marks a failure reported at once, for which no
						// callback will follow, so the failure is shown here.
						if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                            showFailed();
                        } else {
                            if (mSetDataCallback == null) {
                                mSetDataCallback = new SavePushScheduleInfoCallback();
                            }
                            // Set again on every save because one callback object is shared by all
                            // saves.
                            mSetDataCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_PUSH_TASK, selChannel, mSetDataCallback);
                        }
                    }
                }
            });

        } else {
            Log.e(getClass().getName(), "(saveData) --- selDevice is null");
        }

    }

    private PushTaskInfo convertData() {
        List<Integer> editDayEnableList = getEditDayEnableList();
        PushTaskInfo pushTaskInfo = null;
        Channel selChannel = getSelChannel();
        if (selChannel != null && selChannel.getChannelRemoteManager() != null) {
            pushTaskInfo = selChannel.getChannelRemoteManager().getPushTaskInfo();
        } else {
            return pushTaskInfo;
        }
        // If the edit list is not exactly 24 long, the cached object itself is returned unchanged
        // instead of the clone.
        if (editDayEnableList != null && editDayEnableList.size() == 24 && pushTaskInfo != null) {
            for (int i = 0; i < 24; i ++) {
                // Starts from the cached slot, not the clone, so each call rebuilds the day from
                // the saved state; the slot index is day*24+hour, e.g. day 2, hour 5 is slot 53.
                int hourState = pushTaskInfo.getTimeTable()[mEditDayIndex * 24 + i];
                // motion detection bit
                if (mOnAbilityProvider.getIsSupportMd()) {
                    // Selecting motion sets its bit; a slot holding the invalid marker is replaced
                    // outright rather than OR'ed, so the marker's value is not combined with the
                    // flag.
                    if (editDayEnableList.get(i) == 0) {
                        if (hourState == pushTaskInfo.getInvalid()) {
                            hourState = BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                        } else {
                            hourState |= BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                        }
                    } else {
                        // Deselecting clears only the motion bit and keeps any RF bit; a slot left
                        // with no bits becomes the invalid marker.
                        if (hourState != 0) {
                            hourState &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                            if (hourState == 0) {
                                hourState = pushTaskInfo.getInvalid();
                            }
                        }
                    }
                }
                // the same as the previous if(...), for the RF bit
                if (mOnAbilityProvider.getIsSupportRf()) {
                    // Code 0 fails this test, so an hour switched to motion loses its RF bit, just
                    // as code 1 clears the motion bit above; each hour thus keeps at most the
                    // chosen one of the supported types.
                    if (editDayEnableList.get(i) == 1) {
                        if (hourState == pushTaskInfo.getInvalid()) {
                            hourState = BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                        } else {
                            hourState |= BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                        }
                    } else {
                        if (hourState != 0) {
                            hourState &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                            if (hourState == 0) {
                                hourState = pushTaskInfo.getInvalid();
                            }
                        }
                    }
                }
                // Results go only into the clone.
                mTempPushTaskInfo.getTimeTable()[mEditDayIndex * 24 + i] = hourState;
            }
            List<Integer> copyToDayList = getCopyToDayList();
            if (copyToDayList != null && copyToDayList.size() > 0) {
                for (int i = 0 ; i < copyToDayList.size(); i ++) {
                    int selectDayIndex = copyToDayList.get(i);
                    Log.d(getClass().getName(), "fortest (convertData) --- selectDayIndex = " + selectDayIndex);
                    // The edited day is skipped as a copy target because it already holds the
                    // result.
                    if (selectDayIndex != mEditDayIndex) {
                        mTempPushTaskInfo.copyTimeTable(mEditDayIndex, selectDayIndex);
                    }
                }
            }
            pushTaskInfo = mTempPushTaskInfo;
        }
        return pushTaskInfo;
    }

    /**
     * Handles the result of saving the push schedule.
     */
    private class SavePushScheduleInfoCallback extends BaseSaveCallback {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            // Storing another clone keeps later edits to mTempPushTaskInfo out of the cache, so
            // the next onBackPressed comparison starts from the saved state.
            PushTaskInfo updateData = (PushTaskInfo) mTempPushTaskInfo.clone();
            getSelChannel().getChannelRemoteManager().setPushTaskInfo(updateData);
            setNavProgress(false);
            if (isExitAfterSaveSuccess()) {
                // Uses the base class navigation directly, so this class's unsaved-changes prompt
                // is not shown.
                PushEditScheduleFragment.super.backToLastFragment();
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            showFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            showFailed();
        }
    }
}
