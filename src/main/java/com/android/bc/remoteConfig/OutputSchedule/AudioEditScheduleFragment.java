/*
 * Edits the audio alarm schedule for one day, marking each of its 24 hours as triggered by motion
 * detection, by the RF alarm input, or by neither. getHourEnableList clones the channel's
 * AudioTaskInfo into a working copy and turns that day into the codes 0, 1 and -1. convertData
 * writes the page's edits back into the working copy as bit flags and copies the day onto any
 * other chosen days. saveData sends the table to the device, and on success the callback stores a
 * fresh clone on the channel.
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
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;

import java.util.ArrayList;
import java.util.List;

public class AudioEditScheduleFragment extends BaseEditScheduleFragment {

    /**
     * Holds the hour indexes preselected by the schedule page; setInitData replaces this list with
     * the caller's own list object.
     */
    private List<Integer> mSelHourList = new ArrayList<>();
    private SaveAudioScheduleInfoCallback mSetDataCallback;
    /**
     * Holds the working copy cloned in getHourEnableList; convertData writes edits into it and the
     * save callback clones it back, so this class never edits the channel's stored object in
     * place.
     */
    private AudioTaskInfo mTempAudioTaskInfo;

    /**
     * Call this before the hour list is built, because getHourEnableList and convertData both
     * index by mEditDayIndex.
     */
    public void setInitData(int dayIndex, List<Integer> selectedHourList) {
        mEditDayIndex = dayIndex;
        mSelHourList = selectedHourList;
    }

    @Override
    protected int getTitleTip() {
        return R.string.common_schedule_time_page_sound_tip;
    }

    @Override
    protected boolean getIsSupportTiming() {
        return false;
    }

    @Override
    protected List<Integer> getHourEnableList() {
        Channel selChannel = getSelChannel();
        List<Integer> hourEnableList = new ArrayList<>();
        if(selChannel != null && selChannel.getChannelRemoteManager() != null && selChannel.getChannelRemoteManager().getAudioTaskInfo() != null) {
            // Cloning keeps the page's edits off the channel's data until the device confirms the
            // save.
            mTempAudioTaskInfo = (AudioTaskInfo) selChannel.getChannelRemoteManager().getAudioTaskInfo().clone();
            List<Boolean> mdInfoList = mTempAudioTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD, mEditDayIndex);
            List<Boolean> pirInfoList = mTempAudioTaskInfo.getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF, mEditDayIndex);

            // Builds one code per hour: 0 for motion detection, 1 for the RF input and -1 for
            // neither. Motion wins when both are set, and with no ability provider the list stays
            // empty.
            for (int i = 0; i < 24; i++) {
                if (mOnAbilityProvider != null) {
                    // A timetable is used only when it has exactly 24 entries, so a list of any
                    // other length reads as unset.
                    if (mOnAbilityProvider.getIsSupportMd() && mdInfoList != null
                            && mdInfoList.size() == 24 && mdInfoList.get(i)) {
                        hourEnableList.add(0);
                    } else if (mOnAbilityProvider.getIsSupportRf() && pirInfoList != null
                            && pirInfoList.size() == 24 && pirInfoList.get(i)) {
                        hourEnableList.add(1);
                    } else {
                        hourEnableList.add(-1);
                    }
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

    @Override
    public boolean onBackPressed() {
        Channel selChannel = getSelChannel();
        AudioTaskInfo globalData = selChannel.getChannelRemoteManager().getAudioTaskInfo();
        // convertData runs first so that mTempAudioTaskInfo holds the page's unsaved edits before
        // it is compared with the stored data.
        convertData();
        if (globalData != null && mTempAudioTaskInfo != null && !globalData.equals(mTempAudioTaskInfo)) {
            mSafeInfoDialog = new BCDialogBuilder(getContext())
                    .setTitle(R.string.common_schedule_page_title)
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveData(true);
                                }
                            })
                    .setNegativeButton(R.string.common_dialog_no_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing no leaves without saving, through the base class's
                                    // back handling.
                                    AudioEditScheduleFragment.super.onBackPressed();
                                }
                            })
                    .create();
            mSafeInfoDialog.show();
        } else {
            super.onBackPressed();
        }

        // Returns true in both branches, so the back press always counts as handled here.
        return true;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(getSelChannel(), mSetDataCallback);
    }

    @Override
    protected void saveData(final boolean isExitAfterSuccess) {
        final AudioTaskInfo audioTaskInfo = convertData();
        final Device selDevice = getSelDevice();
        final Channel selChannel = getSelChannel();
        if (selDevice == null || selChannel == null || audioTaskInfo == null) {
            Log.e(getClass().getName(), "(saveData) --- selDevice is null");
            return;
        }

        setNavProgress(true);
        // The set call and the callback registration both run inside a task posted to the device;
        // the final result arrives through SaveAudioScheduleInfoCallback.
        selDevice.post(new Runnable() {
            @Override
            public void run() {
                if (openDeviceAndRefreshUIBeforeSet(selDevice)) {
                    int ret = selChannel.remoteSetAudioTaskInfoJni(audioTaskInfo.getIsEnable(),
                            audioTaskInfo.getTimeTable());

                    // When the return code already counts as failed, the failure is shown at once
                    // and no callback is registered.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        showFailed();
                    } else {
                        // The callback is created once and reused; only its exit flag changes from
                        // one save to the next.
                        if (mSetDataCallback == null) {
                            mSetDataCallback = new SaveAudioScheduleInfoCallback();
                        }
                        mSetDataCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK, selChannel, mSetDataCallback);
                    }
                }
            }
        });
    }

    private AudioTaskInfo convertData() {
        // These are the hour codes from the editing page, compared below with 0 for motion and 1
        // for RF.
        List<Integer> tempDataList = getEditDayEnableList();
        Channel mSelChannel = getSelChannel();
        if(mSelChannel != null && mSelChannel.getChannelRemoteManager() != null) {
            AudioTaskInfo audioTaskInfo = mSelChannel.getChannelRemoteManager().getAudioTaskInfo();
            if (tempDataList != null && tempDataList.size() == 24
                    && audioTaskInfo != null) {


                int soundData;

                for (int i = 0; i < 24; i++) {

                    // Reads the channel's stored value, not the working copy; the timetable is
                    // flat with 24 entries per day, so day 2, hour 5 is entry 2*24+5 = 53.
                    soundData = audioTaskInfo.getTimeTable()[mEditDayIndex * 24 + i];

                    // Sets the motion bit when the hour is coded 0 and otherwise clears it; a
                    // value left at zero becomes the table's invalid marker. An invalid value is
                    // replaced rather than ORed, so the marker's bits never mix with the flag.
                    if (mOnAbilityProvider.getIsSupportMd()) {
                        if (tempDataList.get(i) == 0) {
                            if (soundData == audioTaskInfo.getInvalid()) {
                                soundData = BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                            } else {
                                soundData |= BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                            }
                        } else {
                            if (soundData != 0) {
                                soundData &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                                if (soundData == 0) {
                                    soundData = audioTaskInfo.getInvalid();
                                }
                            }
                        }
                    }

                    // The RF bit follows the same rules using code 1, so when both abilities are
                    // supported an hour that had both bits keeps only the bit its code names.
                    if (mOnAbilityProvider.getIsSupportRf()) {
                        if (tempDataList.get(i) == 1) {
                            if (soundData == audioTaskInfo.getInvalid()) {
                                soundData = BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                            } else {
                                soundData |= BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                            }
                        } else {
                            if (soundData != 0) {
                                soundData &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                                if (soundData == 0) {
                                    soundData = audioTaskInfo.getInvalid();
                                }
                            }
                        }
                    }
                    // The result goes only into the working copy; the channel's table stays as it
                    // was until the save succeeds.
                    mTempAudioTaskInfo.getTimeTable()[mEditDayIndex * 24 + i] = soundData;
                }
                // Copies the edited day onto each other chosen day, skipping the edited day
                // itself.
                List<Integer> syncDayEnable = getCopyToDayList();
                if (syncDayEnable != null && syncDayEnable.size() > 0) {
                    for (int i = 0; i < syncDayEnable.size(); i++) {
                        int dayIndex = syncDayEnable.get(i);
                        Log.d(getClass().getName(), "fortest (convertData) --- selectDayIndex = " + dayIndex);
                        if (dayIndex != mEditDayIndex) {
                            mTempAudioTaskInfo.copyTimeTable(mEditDayIndex, dayIndex);
                        }
                    }
                }
                // On this path the caller gets the working copy; when the edit list is not 24
                // long, the channel's stored object is returned unchanged.
                audioTaskInfo = mTempAudioTaskInfo;
            }

            return audioTaskInfo;
        } else {
            return null;
        }
    }

    private class SaveAudioScheduleInfoCallback extends BaseSaveCallback {
        @Override
        public void successCallback(Object o, int i) {
            // Stores a clone rather than the working copy, so later edits on this page cannot
            // change the channel's saved data.
            AudioTaskInfo updateData = (AudioTaskInfo) mTempAudioTaskInfo.clone();
            getSelChannel().getChannelRemoteManager().setAudioTaskInfo(updateData);
            if (isExitAfterSaveSuccess()) {
                setNavProgress(false);
                AudioEditScheduleFragment.super.backToLastFragment();
            } else {
                setNavProgress(false);
            }
        }

        @Override
        public void failCallback(Object o, int i) {
            showFailed();
        }

        @Override
        public void timeoutCallback(Object o, int i) {
            showFailed();
        }
    }
}
