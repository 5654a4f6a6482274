/*
 * Edits the email alarm schedule of the current channel for one day, as 24 hourly codes: 0 for
 * motion, 1 for RF, 2 for timing and -1 for off. getHourEnableList clones the channel's stored
 * EmailTaskInfo into mTempEmailTaskInfo and turns that day's per-type timetables into codes.
 * convertData later merges the edited codes back into the clone's flat timetable and copies the
 * day onto any chosen days. On back, the clone is compared with the stored task and a dialog
 * offers to save. saveData sends the table from the device's post queue, and a successful reply
 * stores a fresh clone on the channel; getHourEnableList must run before convertData, which writes
 * into its clone.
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
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class EmailEditScheduleFragment extends BaseEditScheduleFragment {

    /**
     * Working copy cloned in getHourEnableList; edits land here so the stored task stays the
     * reference for change detection until a save succeeds.
     */
    private EmailTaskInfo mTempEmailTaskInfo;
    /**
     * Created on the first save and reused afterwards; removeCallbacksOnDestroy unregisters this
     * same instance.
     */
    private SaveEmailScheduleInfoCallback mSetDataCallback;

    /**
     * Hours selected when the page opens, replaced by the caller's list in setInitData.
     */
    private List<Integer> mSelHourList = new ArrayList<>();

    public EmailEditScheduleFragment() {
    }

    /**
     * Must be called before the page is shown, since every hour lookup uses mEditDayIndex * 24 +
     * hour in the flat timetable, so day 2 hour 5 is slot 53.
     */
    public void setInitData(int day, List<Integer> selHourList) {
        mEditDayIndex = day;
        mSelHourList = selHourList;
    }

    @Override
    protected int getTitleTip() {
        // getIsSupportTiming below returns true, so the action tip is the one used unless a
        // subclass overrides it.
        return getIsSupportTiming() ? R.string.common_schedule_time_page_email_action_tip :
                R.string.common_schedule_time_page_email_tip;
    }

    @Override
    protected boolean getIsSupportTiming() {
        return true;
    }

    /**
     * Builds the codes the base page draws for the edited day and, as a side effect, refreshes
     * mTempEmailTaskInfo with a new clone of the stored task. Each hour takes the first enabled
     * type in the order MD, RF, timing, so an hour set for both MD and RF shows as 0. A type's
     * list is ignored unless it has exactly 24 entries. The result is empty when the channel, its
     * remote manager or its task is missing, and also when no ability provider is set, because
     * every add sits inside that check.
     */
    @Override
    protected List<Integer> getHourEnableList() {
        Channel channel = getSelChannel();
        List<Integer> hourEnableList = new ArrayList<>();
        if (channel != null
                && channel.getChannelRemoteManager() != null
                && channel.getChannelRemoteManager().getEmailTaskInfo() != null) {
            mTempEmailTaskInfo = (EmailTaskInfo)channel.getChannelRemoteManager().getEmailTaskInfo()
                    .clone();
            List<Boolean> mdHourList = mTempEmailTaskInfo.getDayTimetableByAlarmInType
                    (BC_ALARM_IN_TYPE.BC_ALARM_IN_MD, mEditDayIndex);
            List<Boolean> rfHourList = mTempEmailTaskInfo.getDayTimetableByAlarmInType
                    (BC_ALARM_IN_TYPE.BC_ALARM_IN_RF, mEditDayIndex);
            List<Boolean> timingList = mTempEmailTaskInfo.getDayTimetableOfTimingMode(mEditDayIndex);

            for (int i = 0; i < 24; i++) {
                if (mOnAbilityProvider != null) {
                    if (mOnAbilityProvider.getIsSupportMd() && mdHourList != null && mdHourList
                            .size() == 24 && mdHourList.get(i)) { /* MD */

                        hourEnableList.add(0);

                    } else if (mOnAbilityProvider.getIsSupportRf() && rfHourList != null &&
                            rfHourList.size() == 24 && rfHourList.get(i)) { /* RF */

                        hourEnableList.add(1);

                    } else if (mOnAbilityProvider.getIsSupportTiming() && timingList != null &&
                            timingList.size() == 24 && timingList.get(i)) { /* Timing */

                        hourEnableList.add(2);

                    } else {
                        // No supported type is active in this hour.
                        hourEnableList.add(-1);
                    }
                }
            }
        }

        return hourEnableList;
    }

    private Channel getSelChannel() {
        // Read on each call, so it follows whichever channel the app currently has selected.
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
     * Merges the UI edits into the clone first, so equals compares the edited schedule against the
     * stored one. When they differ, a dialog offers Yes to save and leave after the device
     * confirms, or No to leave without saving. Every path returns true, so the back event is
     * always consumed here.
     */
    @Override
    public boolean onBackPressed() {
        EmailTaskInfo globalData = getSelChannel().getChannelRemoteManager()
                .getEmailTaskInfo();
        // The return value is not needed; the call is made for its effect on mTempEmailTaskInfo.
        convertData();

        if (globalData != null && mTempEmailTaskInfo != null) {
            if (!globalData.equals(mTempEmailTaskInfo)) {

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
                        .setNegativeButton(R.string.common_dialog_no_button, new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Calls the base handler directly so this override and its
                                        // dialog are not run again.
                                        EmailEditScheduleFragment.super.onBackPressed();
                                    }
                                })
                        .create();

                mSafeInfoDialog.show();

                return true;
            }
        }

        super.onBackPressed();
        return true;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(getSelChannel(), mSetDataCallback);
    }

    /**
     * Converts the UI state, then on the device's post queue opens the device and sends the enable
     * flag and the timetable. An immediate failure code shows the failure; otherwise the callback
     * waits for the set-email-task reply. When the device or channel is null, the failure is only
     * logged and no progress is shown.
     */
    @Override
    protected void saveData(boolean isExitAfterSuccess) {
        final EmailTaskInfo emailTaskInfo = convertData();
        final Device selDevice = getSelDevice();
        final Channel selChannel = getSelChannel();
        if (selDevice == null || selChannel == null) {
            Log.e(getClass().getName(), "(saveData) --- selDevice is null");
        } else {
            // The progress indicator is cleared in the callback's success path.
            setNavProgress(true);

            selDevice.post(new Runnable() {
                @Override
                public void run() {
                    // When the device cannot be opened, the runnable stops here and nothing is
                    // sent.
                    boolean isOpened = openDeviceAndRefreshUIBeforeSet(selDevice);

                    if (isOpened) {
                        int ret = selChannel.remoteSetEmailTaskInfoJni(
                                emailTaskInfo.getIsEnable(), emailTaskInfo.getTimeTable());
                        // The command failed without a reply to wait for, so no callback is
                        // registered.
                        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                            showFailed();

                        } else {

                            if (mSetDataCallback == null) {
                                mSetDataCallback = new SaveEmailScheduleInfoCallback();
                            }

                            // The flag is set again on every save because the callback instance is
                            // reused.
                            mSetDataCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                            UIHandler.getInstance()
                                    .addCallback(BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK,
                                            selChannel, mSetDataCallback);

                        }
                    }
                }
            });
        }
    }

    /**
     * Each timetable slot holds alarm-in type bits, 0 for timing mode, or the invalid value for
     * off. For each hour the stored slot is adjusted: the MD bit is set when code 0 is chosen and
     * cleared otherwise, the RF bit likewise for code 1, and a slot left with no bits falls back
     * to invalid. Code 2 forces 0, and a stray 0 becomes invalid. For example, a stored MD|RF slot
     * with code 1 loses MD and keeps RF. The result is the working copy when the merge runs,
     * otherwise the stored task, or null when there is no channel or manager.
     */
    private EmailTaskInfo convertData() {
        List<Integer> selectHourList = getEditDayEnableList();
        Channel selChannel = getSelChannel();
        EmailTaskInfo globalData = null;
        if (null != selChannel && selChannel.getChannelRemoteManager() != null) {
            globalData = selChannel.getChannelRemoteManager()
                    .getEmailTaskInfo();

            if (null != selectHourList && selectHourList.size() == 24 &&  null != globalData) {
                for (int i = 0; i < 24; i++) {
                    // Reads the stored task rather than the clone, so repeated calls, as in
                    // onBackPressed followed by saveData, give the same result for the same UI
                    // state.
                    int existRecordHour = globalData.getTimeTable()
                            [mEditDayIndex * 24 + i];

                    if (mOnAbilityProvider.getIsSupportMd()) {
                        if (selectHourList.get(i) == 0 /* MD */) {
                            if (existRecordHour == globalData.getInvalid()) {
                                existRecordHour = BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();

                            } else {
                                existRecordHour |= BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
                            }

                        } else {
                            // A timing-only slot of 0 is left for the timing step to decide.
                            if (existRecordHour != 0) {
                                existRecordHour &= (~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue());

                                if (existRecordHour == 0) {
                                    existRecordHour = globalData.getInvalid();
                                }
                            }
                        }
                    }

                    if (mOnAbilityProvider.getIsSupportRf()) {
                        if (selectHourList.get(i) == 1 /* RF */) {
                            if (existRecordHour == globalData.getInvalid()) {
                                existRecordHour = BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();

                            } else {
                                existRecordHour |= BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue();
                            }

                        } else {
                            if (existRecordHour != 0) {
                                existRecordHour &= (~BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue());

                                if (existRecordHour == 0) {
                                    existRecordHour = globalData.getInvalid();
                                }
                            }
                        }
                    }

                    if (mOnAbilityProvider.getIsSupportTiming()) {
                        if (selectHourList.get(i) == 2 /* Timing */) {
                            // Timing mode is stored as 0, replacing any bits set above.
                            existRecordHour = 0;

                        } else {
                            if (existRecordHour == 0) {
                                existRecordHour = globalData.getInvalid();

                            }
                        }
                    }

                    mTempEmailTaskInfo.getTimeTable()[mEditDayIndex * 24 + i] = existRecordHour;
                }

                List<Integer> copyToDayList = getCopyToDayList();
                if (copyToDayList != null && copyToDayList.size() > 0) {

                    for (int i = 0; i < copyToDayList.size(); i++) {
                        int selectDayIndex = copyToDayList.get(i);
                        Log.d(getClass().getName(), "fortest (convertData) --- selectDayIndex = " +
                                selectDayIndex);

                        // Skips the edited day so it is not copied onto itself.
                        if (selectDayIndex != mEditDayIndex) {
                            mTempEmailTaskInfo.copyTimeTable(mEditDayIndex, selectDayIndex);
                        }
                    }
                }

                // Returns the working copy itself, which saveData sends.
                globalData = mTempEmailTaskInfo;
            }
        }
        return globalData;
    }

    /**
     * On success, stores a clone of the working copy on the channel, so later edits do not change
     * the stored task; on failure or timeout, shows the failure.
     */
    private class SaveEmailScheduleInfoCallback extends BaseSaveCallback {

        @Override
        public void successCallback(Object sender, int msgId) {

            EmailTaskInfo uiData = (EmailTaskInfo) mTempEmailTaskInfo.clone();
            getSelChannel().getChannelRemoteManager().setEmailTaskInfo(uiData);

            setNavProgress(false);
            if (isExitAfterSaveSuccess()) {
                backToLastFragment();
            }
        }

        @Override
        public void failCallback(Object sender, int msgID) {
            showFailed();
        }

        @Override
        public void timeoutCallback(Object sender, int msgID) {
            showFailed();
        }
    }
}
