/*
 * Edits one day of the current global channel's record schedule as 24 hourly slots and sends the
 * result to the device. getHourEnableList clones the channel's cached RecordTaskInfo into
 * mTempRecordTaskInfo and turns the day into per-hour codes: 0 for MD, 1 for RF, 2 for timing and
 * -1 for none. convertData later writes the user's choices back into that clone as bit masks and
 * copies the day to any other chosen days. onBackPressed and saveData both go through convertData,
 * so getHourEnableList must have run first. Once a save succeeds, a clone of the working copy
 * replaces the channel's cached info.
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
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class RecordEditScheduleFragment extends BaseEditScheduleFragment {

    /**
     * Holds the caller's list itself, because setInitData stores the reference it is given.
     */
    private List<Integer> mSelHourList = new ArrayList<>();
    private SaveRecordScheduleInfoCallback mSetDataCallback;
    /**
     * Working copy edited on this page. It stays null until getHourEnableList finds cached record
     * info on the channel.
     */
    private RecordTaskInfo mTempRecordTaskInfo;

    public void setInitData(int editDayIndex, List<Integer> selHourList) {
        mEditDayIndex = editDayIndex;
        mSelHourList = selHourList;
    }

    /**
     * Picks the header text. Without timing support there is one record tip; with it, IPC devices
     * get one tip and other devices another.
     */
    @Override
    protected int getTitleTip() {
        if (getIsSupportTiming()) {
            if (getSelDevice().getIsIPCDevice()) {
                return R.string.common_schedule_time_page_email_record_action_tip;
            } else {
                return R.string.common_schedule_time_page_email_record_action_nvr_tip;
            }
        } else {
            return R.string.common_schedule_time_page_record_tip;
        }
    }

    @Override
    protected boolean getIsSupportTiming() {
        return getSelDevice().getIsSupportTimingRecordFromSDK();
    }

    /**
     * Builds one code per hour of mEditDayIndex, checking MD, then RF, then timing, so an hour
     * enabled for several types shows only the first supported one. An hour with none gets -1.
     * With no cached record info, or with no ability provider, the list is empty; in the first
     * case mTempRecordTaskInfo is also left as it was.
     */
    @Override
    protected List<Integer> getHourEnableList() {

        Channel glChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        List<Integer> hourEnableList = new ArrayList<>();
        if (glChannel == null ||
                glChannel.getChannelRemoteManager() == null ||
                glChannel.getChannelRemoteManager().getRecordTaskInfo() == null) {
            return hourEnableList;
        }
        // Cloned so that edits on this page stay off the channel's cached copy until a save
        // succeeds.
        mTempRecordTaskInfo = (RecordTaskInfo) glChannel.getChannelRemoteManager().getRecordTaskInfo().clone();

        List<Boolean> mdEnableList = mTempRecordTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD, mEditDayIndex);
        List<Boolean> rfEnableList = mTempRecordTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF, mEditDayIndex);
        List<Boolean> timingEnableList = mTempRecordTaskInfo.getDayTimetableOfTimingMode(mEditDayIndex);
        for (int timeIndex = 0; timeIndex < 24; timeIndex++) {
            if (mOnAbilityProvider != null) {
                if (mOnAbilityProvider.getIsSupportMd()
                        && mdEnableList != null
                        && mdEnableList.size() == 24
                        && mdEnableList.get(timeIndex)) {
                    hourEnableList.add(0);
                } else if (mOnAbilityProvider.getIsSupportRf()
                        && rfEnableList != null
                        && rfEnableList.size() == 24
                        && rfEnableList.get(timeIndex)) {
                    hourEnableList.add(1);
                } else if (mOnAbilityProvider.getIsSupportTiming()
                        && timingEnableList != null
                        && timingEnableList.size() == 24 && timingEnableList.get(timeIndex)) {
                    hourEnableList.add(2);
                } else {
                    hourEnableList.add(-1);
                }
            }
        }
        return hourEnableList;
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

    /**
     * Merges the edits, then compares the cached info with the working copy. Only when both exist
     * and differ does it ask whether to save: Yes saves and leaves after success, No leaves
     * without saving. It always returns true, so the press is handled here.
     */
    @Override
    public boolean onBackPressed() {

        RecordTaskInfo oldRecordTaskInfo = getSelChannel().getChannelRemoteManager().getRecordTaskInfo();
        convertData();

        if (oldRecordTaskInfo != null &&
                mTempRecordTaskInfo != null &&
                !oldRecordTaskInfo.equals(mTempRecordTaskInfo)) {
            mSafeInfoDialog = new BCDialogBuilder(getContext())
                    .setTitle(R.string.common_schedule_page_title)
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveData(true);
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RecordEditScheduleFragment.super.onBackPressed();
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
        // Unregisters the set-schedule callback so it cannot fire after the page is gone.
        UIHandler.getInstance().removeCallback(getSelChannel(), mSetDataCallback);
    }

    /**
     * Stops early, only logging, when there is nothing to send or no device or channel. The device
     * call runs in a Runnable posted to the device. An immediate failure shows the error;
     * otherwise the result arrives through mSetDataCallback.
     */
    @Override
    protected void saveData(final boolean isExitAfterSuccess) {
        final RecordTaskInfo recordTaskInfo = convertData();
        if (recordTaskInfo == null) {
            Log.e(getClass().getName(), "(saveData) --- RecordTaskInfo is null");
            return;
        }
        final Device selDevice = getSelDevice();
        final Channel selChannel = getSelChannel();
        if (selDevice == null || selChannel == null) {
            Log.e(getClass().getName(), "(saveData) --- selDevice is null");
            return;
        }

        // Progress is shown before posting, and the callback's success path hides it.
        setNavProgress(true);
        selDevice.post(new Runnable() {
            @Override
            public void run() {
                if (openDeviceAndRefreshUIBeforeSet(selDevice)) {
                    int rspCode = selChannel.remoteSetRecordSchedule(recordTaskInfo.getIsEnable(), recordTaskInfo.getTimeTable());
                    if (BC_RSP_CODE.isFailedNoCallback(rspCode)) {
                        showFailed();
                    } else {
                        // One callback object is reused across saves. Its exit flag is set again
                        // on every save, so a plain save does not inherit an earlier exit request.
                        if (mSetDataCallback == null) {
                            mSetDataCallback = new SaveRecordScheduleInfoCallback();
                        }
                        mSetDataCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                        UIHandler.getInstance().addCallback(
                                BC_CMD_E.E_BC_CMD_SET_RECORDSCHED,
                                selChannel,
                                mSetDataCallback);
                    }
                }
            }
        });
    }

    /**
     * Writes the 24 hourly choices for mEditDayIndex into mTempRecordTaskInfo, the clone made by
     * getHourEnableList, and returns it. It returns null when there is no channel or remote
     * manager. It returns the cached info unchanged when the choice list is not 24 long or nothing
     * is cached.
     */
    private RecordTaskInfo convertData() {
        List<Integer> dayEnableList = getEditDayEnableList();
        Channel selChannel = getSelChannel();

        RecordTaskInfo oldRecordTaskInfo = null;
        if (selChannel != null && selChannel.getChannelRemoteManager() != null) {
            oldRecordTaskInfo = selChannel.getChannelRemoteManager().getRecordTaskInfo();

            if (dayEnableList == null || dayEnableList.size() != 24 || oldRecordTaskInfo == null) {
                return oldRecordTaskInfo;
            }
            for (int timeIndex = 0; timeIndex < 24; timeIndex++) {
                // Each table entry is a bit mask of alarm-in types at index 24 * day + hour, so
                // day 2, hour 5 reads entry 53. This code stores 0 for a timing hour and
                // getInvalid() for an hour with nothing.
                int enableData = oldRecordTaskInfo.getTimeTable()[24 * mEditDayIndex + timeIndex];
                //judge whether the hour is from md
                if (mOnAbilityProvider.getIsSupportMd()) {
                    // Choosing MD sets its bit, replacing the invalid marker instead of OR-ing
                    // into it. Any other choice clears the bit, and an hour left with no bits
                    // becomes the invalid marker. An entry of 0 is skipped so that this step does
                    // not turn a timing hour invalid.
                    if (dayEnableList.get(timeIndex) == 0) {
                        if (enableData == oldRecordTaskInfo.getInvalid()) {
                            enableData = BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                        } else {
                            enableData |= BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                        }
                    } else {
                        if (enableData != 0) {
                            enableData &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                            if (enableData == 0) {
                                enableData = oldRecordTaskInfo.getInvalid();
                            }
                        }
                    }
                }

                //judge whether the hour is from Rf
                if (mOnAbilityProvider.getIsSupportRf()) {
                    // The RF bit follows the same rule. Example: an old entry of MD alone with
                    // choice 1 has its MD bit cleared and becomes the invalid marker, and this
                    // step then replaces it with the RF value.
                    if (dayEnableList.get(timeIndex) == 1) {
                        if (enableData == oldRecordTaskInfo.getInvalid()) {
                            enableData = BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                        } else {
                            enableData |= BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                        }
                    } else {
                        if (enableData != 0) {
                            enableData &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                            if (enableData == 0) {
                                enableData = oldRecordTaskInfo.getInvalid();
                            }
                        }

                    }
                }

                //judge whether the hour is from timer
                if (mOnAbilityProvider.getIsSupportTiming()) {
                    // Choosing timing overwrites the entry with 0, dropping any MD or RF bits. For
                    // any other choice, a leftover 0 becomes the invalid marker.
                    if (dayEnableList.get(timeIndex) == 2) {
                        enableData = 0;
                    } else {
                        if (enableData == 0) {
                            enableData = oldRecordTaskInfo.getInvalid();
                        }
                    }
                }

                // Only the working copy changes. The cached info stays as it was until a save
                // succeeds.
                mTempRecordTaskInfo.getTimeTable()[24 * mEditDayIndex + timeIndex] = enableData;
            }

            // Copies the finished day onto each other chosen day, skipping the edited day itself.
            List<Integer> copyToDayList = getCopyToDayList();
            if (copyToDayList != null && copyToDayList.size() > 0) {
                for (int index = 0; index < copyToDayList.size(); index++) {
                    int selectDayIndex = copyToDayList.get(index);
                    Log.d(getClass().getName(), "fortest (convertData) --- selectDayIndex = " + selectDayIndex);
                    if (selectDayIndex != mEditDayIndex) {
                        mTempRecordTaskInfo.copyTimeTable(mEditDayIndex, selectDayIndex);
                    }
                }
            }
            // Hands back the working copy, which saveData sends and onBackPressed compares.
            oldRecordTaskInfo = mTempRecordTaskInfo;
        }

        return oldRecordTaskInfo;
    }

    /**
     * Handles the device's reply to the set-record-schedule command.
     */
    private class SaveRecordScheduleInfoCallback extends BaseSaveCallback {
        @Override
        public void successCallback(Object sender, int commandCode) {
            // Caches a clone, so further edits to mTempRecordTaskInfo cannot change the stored
            // info that onBackPressed compares against. It then hides progress and leaves only if
            // the save came from the back dialog.
            RecordTaskInfo recordTaskInfo = (RecordTaskInfo) mTempRecordTaskInfo.clone();
            getSelChannel().getChannelRemoteManager().setRecordTaskInfo(recordTaskInfo);
            setNavProgress(false);
            if (isExitAfterSaveSuccess()) {
                RecordEditScheduleFragment.super.backToLastFragment();
            }
        }

        @Override
        public void failCallback(Object sender, int errorCode) {
            showFailed();
        }

        @Override
        public void timeoutCallback(Object sender, int timeout) {
            showFailed();
        }
    }
}
