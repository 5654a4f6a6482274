/*
 * Edits one day of the current channel's motion detection schedule, with each of the 24 hours
 * either on (0) or off (-1). getHourEnableList clones the stored MDetector into mTempMDetector and
 * reads that day's hours from the clone. convertData writes 1 or the detector's invalid value into
 * the clone's flat timetable at day * 24 + hour, then copies the day onto other chosen days. On
 * back, the clone is compared with the stored detector and a dialog offers to save. saveData sends
 * the whole clone from the device's post queue, and success stores a clone of it;
 * getHourEnableList must run before convertData, which writes into the clone.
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
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;

import java.util.ArrayList;
import java.util.List;

public class MotionEditScheduleFragment extends BaseEditScheduleFragment {

    /**
     * Working copy cloned in getHourEnableList; the stored detector is replaced only after a
     * successful save.
     */
    private MDetector mTempMDetector;
    /**
     * Created on the first save and reused; removed on destroy.
     */
    private SaveScheduleInfoCallback mSetDataCallback;

    private List<Integer> mSelHourList = new ArrayList<>();

    public MotionEditScheduleFragment() {
    }

    /**
     * Must be called before the page is shown, since day sets the offset mEditDayIndex * 24 into
     * the flat timetable.
     */
    public void setInitData(int day, List<Integer> selHourList) {
        mEditDayIndex = day;
        mSelHourList = selHourList;
    }

    @Override
    protected int getTitleTip() {
        return R.string.common_schedule_time_page_alarm_tip;
    }

    @Override
    protected boolean getIsSupportTiming() {
        // Timing mode is not offered for motion schedules.
        return false;
    }

    /**
     * Refreshes mTempMDetector with a new clone, then marks each hour 0 when the day's list has
     * exactly 24 entries and that hour is set, and -1 otherwise. The list is empty when the
     * channel, its manager or its detector is missing, and also when no ability provider is set,
     * since every add sits inside that check.
     */
    @Override
    protected List<Integer> getHourEnableList() {
        Channel channel = getSelChannel();
        List<Integer> hourEnableList = new ArrayList<>();
        if (channel != null
                && channel.getChannelRemoteManager() != null
                && channel.getChannelRemoteManager().getMDDetector() != null) {

            mTempMDetector = (MDetector)channel.getChannelRemoteManager().getMDDetector()
                    .clone();
            List<Boolean> mdHourList = mTempMDetector.getDayTimetableByDay(mEditDayIndex);
            for (int i = 0; i < 24; i++) {
                if (mOnAbilityProvider != null) {
                    if (mdHourList != null && mdHourList.size() == 24 && mdHourList.get(i)) {
                        /* MD */
                        hourEnableList.add(0);

                    } else {
                        hourEnableList.add(-1);
                    }
                }
            }
        }

        return hourEnableList;
    }

    private Device getSelDevice() {
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    private Channel getSelChannel() {
        return GlobalAppManager.getInstance().getCurrentGlobalChannel();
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
     * Merges the UI edits into the clone and compares it with the stored detector. A difference
     * shows a dialog: Yes saves and leaves after success, No leaves without saving. Every path
     * returns true, consuming the back event.
     */
    @Override
    public boolean onBackPressed() {
        Channel selChannel = getSelChannel();
        MDetector globalData = selChannel.getChannelRemoteManager().getMDDetector();
        // Called for its effect on mTempMDetector; the return value is not needed.
        convertData();

        if (globalData != null && mTempMDetector != null) {
            if (!globalData.equals(mTempMDetector)) {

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
                                        // Calls the base handler directly so the dialog is not
                                        // shown again.
                                        MotionEditScheduleFragment.super.onBackPressed();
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
     * A null detector or a missing channel or device is only logged, with no progress shown.
     * Otherwise progress starts, and on the device's post queue the device is opened and the whole
     * detector is sent. An immediate failure code goes to onSetFailed; any other result waits for
     * the set-motion reply through the callback.
     */
    @Override
    protected void saveData(boolean isExitAfterSuccess) {
        final MDetector tempMDetector = convertData();
        if (tempMDetector == null) {
            Log.e(getClass().getName(), "(saveData) --- MDetector is null");
        } else {
            final Channel selChannel = getSelChannel();
            final Device selDevice = getSelDevice();
            if (selChannel == null || selDevice == null) {
                Log.e(getClass().getName(), "(saveData) --- null == selChannel || " +
                        "null == selDevice");
            } else {
                mBCNavigationBar.showProgress();

                selDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        // When opening fails, nothing is sent and no callback is registered.
                        boolean isOpened = openDeviceAndRefreshUIBeforeSet(selDevice);
                        if (isOpened) {
                            int ret = selChannel.remoteSetMotionJni(tempMDetector);

                            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                onSetFailed();

                            } else {

                                if (mSetDataCallback == null) {
                                    mSetDataCallback = new SaveScheduleInfoCallback();
                                }

                                // Set again on each save because the callback instance is reused.
                                mSetDataCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                                UIHandler.getInstance().addCallback
                                        (BC_CMD_E.E_BC_CMD_SET_MOTION,
                                                selChannel, mSetDataCallback);
                            }
                        }
                    }
                });
            }
        }
    }

    private void onSetFailed() {
        showFailed();
    }

    /**
     * Overwrites each hour of the edited day in the working copy, with no merging of existing
     * values: code 0 becomes 1, and any other code becomes the detector's invalid value. For
     * example, on day 3 with codes [0, -1, ...], slot 72 becomes 1 and slot 73 becomes invalid.
     * The day is then copied onto each chosen day. The result is the working copy when the
     * conversion runs, the stored detector when the hour list or detector is unusable, or null
     * without a channel.
     */
    private MDetector convertData() {
        List<Integer> selectHourList = getEditDayEnableList();
        Channel globalChannel = getSelChannel();
        MDetector globalData = null;

        if (null != globalChannel) {
            globalData = globalChannel.getChannelRemoteManager().getMDDetector();
            if (null != selectHourList && selectHourList.size() == 24 &&  null != globalData) {
                for (int i = 0; i < 24; i++) {
                    int value = (selectHourList.get(i) == 0 /* MD */) ? 1 : globalData.getInvalid();
                    mTempMDetector.getTimeTable()[mEditDayIndex * 24 + i] = value;
                }

                List<Integer> copyToDayList = getCopyToDayList();
                if (copyToDayList != null && copyToDayList.size() > 0) {

                    for (int i = 0; i < copyToDayList.size(); i++) {
                        int selectDayIndex = copyToDayList.get(i);
                        Log.d(getClass().getName(), "fortest (convertData) --- selectDayIndex = " +
                                selectDayIndex);

                        // Skips the edited day so it is not copied onto itself.
                        if (selectDayIndex != mEditDayIndex) {
                            mTempMDetector.copyTimeTable(mEditDayIndex, selectDayIndex);
                        }
                    }
                }

                globalData = mTempMDetector;
            }
        }
        
        return globalData;
    }

    /**
     * On success, stores a clone of the working copy so later edits stay off the stored detector,
     * stops progress in both branches, and leaves only when the save was started with exit
     * requested; failure and timeout go to onSetFailed.
     */
    private class SaveScheduleInfoCallback extends BaseSaveCallback {

        @Override
        public void successCallback(Object sender, int msgId) {
            MDetector uiData = (MDetector) mTempMDetector.clone();
            getSelChannel().getChannelRemoteManager().setMDDetector(uiData);

            if (isExitAfterSaveSuccess()) {
                mBCNavigationBar.stopProgress();
                backToLastFragment();
            } else {
                mBCNavigationBar.stopProgress();
            }
        }

        @Override
        public void failCallback(Object sender, int msgID) {
            onSetFailed();
        }

        @Override
        public void timeoutCallback(Object sender, int msgID) {
            onSetFailed();
        }
    }
}
