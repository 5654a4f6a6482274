/*
 * Edits one day of the current device's RF detector time table, 24 hourly slots, can copy that day
 * to other days, and sends the result to the device. getHourEnableList clones the device's
 * detector into mTempRFDetector and maps each hour to 3 or -1; convertData writes the edited day
 * back into that clone, turning 3 into 1 and anything else into the invalid marker. Backing out
 * with differences shows a yes/no dialog: yes saves and exits on success, no goes back without
 * saving. saveData makes the native set call in a Runnable posted to the device, and the callback
 * registered for the set-RF command stores a fresh clone on the device once the device confirms.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.content.DialogInterface;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.BaseSaveCallback;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;

import java.util.ArrayList;
import java.util.List;

public class PirEditScheduleFragment extends BaseEditScheduleFragment {

    /**
     * Created on the first save whose set call does not fail at once, reused after that, and
     * removed from the UI handler on destroy.
     */
    private SaveRfScheduleInfoCallback mSetDataCallback;

    /**
     * Working copy that all edits go into, so the device's own detector is replaced only after a
     * confirmed save; onBackPressed compares it with the device's copy to detect changes.
     */
    private RFDetector mTempRFDetector;

    /**
     * Hours preselected by the schedule page; setInitData stores the caller's list reference.
     */
    private List<Integer> mSelHourList = new ArrayList<>();

    public void setInitData(int currentDayIndex, List<Integer> selHourList) {
        this.mEditDayIndex = currentDayIndex;
        this.mSelHourList = selHourList;
    }

    @Override
    protected int getTitleTip() {
        return R.string.common_schedule_time_page_alarm_tip;
    }

    @Override
    protected boolean getIsSupportTiming() {
        return false;
    }

    @Override
    protected List<Integer> getHourEnableList() {
        Device device = getSelDevice();
        List<Integer> list = new ArrayList<>();
        // Without a device or detector the list is empty and mTempRFDetector keeps whatever it
        // held before.
        if(device != null && device.getRFDetector() != null) {

            // Each call replaces the working copy with a new clone, dropping edits not yet written
            // back by convertData.
            mTempRFDetector = (RFDetector) device.getRFDetector().clone();

            List<Boolean> rfEnableList = mTempRFDetector.getDayTimetableByDay(mEditDayIndex);
            for (int i = 0; i < 24; i++) {
                // A day list that is missing or not exactly 24 long marks every hour -1 instead of
                // failing.
                if(rfEnableList != null && rfEnableList.size() == 24) {
                    if (rfEnableList.get(i)) {
                        list.add(3);
                    } else {
                        list.add(-1);
                    }
                }else{
                    list.add(-1);
                }
            }
        }

        return list;
    }

    private Device getSelDevice(){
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
        Device device = getSelDevice();
        RFDetector oldRfDetector = device.getRFDetector();
        // The current grid edits are written into the working copy first, so the comparison below
        // sees them.
        convertData();

        // If either detector is missing or nothing changed, the page goes back without asking.
        if(oldRfDetector != null && mTempRFDetector != null && (!oldRfDetector.equals(mTempRFDetector))){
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
                            PirEditScheduleFragment.super.onBackPressed();
                        }
                    })
                    .create();
            mSafeInfoDialog.show();
        }else{
            super.onBackPressed();
        }
        // The back press is reported as handled whether or not the dialog is shown.
        return true;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(GlobalAppManager.getInstance().getCurrentGlDevice(), mSetDataCallback);
    }

    @Override
    protected void saveData(final boolean isExitAfterSuccess) {

        // When there is no detector or device the method returns before the progress indicator is
        // turned on.
        final RFDetector tempRfDetector = convertData();
        if(tempRfDetector == null) {
            Log.e(getClass().getName(),"(saveData) --- RFDetector is null");
            return;
        }

        final Device selDevice = getSelDevice();
        if(selDevice == null) {
            Log.e(getClass().getName(),"(saveData) --- selDevice is null");
            return;
        }

        setNavProgress(true);
        selDevice.post(new Runnable() {
            @Override
            public void run() {

                // The set call is made only when openDeviceAndRefreshUIBeforeSet returns true.
                if(openDeviceAndRefreshUIBeforeSet(selDevice)){


                    int ret = selDevice.remoteSetRfAlarmCfgJni(tempRfDetector.isCopyTo(), tempRfDetector.getRfId(), tempRfDetector.getIsEnable(),
                            tempRfDetector.getInvalid(), tempRfDetector.getIsAudioWarning(), tempRfDetector.getIsSendPush(), tempRfDetector.getIsSendEmail(), tempRfDetector.getIsRecord(),
                            tempRfDetector.getTimeTable(), tempRfDetector.getSensitivityMode(), tempRfDetector.getSensitivityValue(), tempRfDetector.isReduceFalseAlarm());



                    // A failure that brings no callback is shown at once; otherwise the result
                    // arrives later through the callback registered for E_BC_CMD_SET_RF_CFG.
                    if(BC_RSP_CODE.isFailedNoCallback(ret)){
                        showFailed();
                    }else{
                        if(mSetDataCallback == null) {
                            mSetDataCallback = new SaveRfScheduleInfoCallback();
                        }
                        // The exit flag is set on every save because the same callback object is
                        // reused across saves.
                        mSetDataCallback.setIsExitAfterSuccess(isExitAfterSuccess);

                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_RF_CFG, selDevice, mSetDataCallback);
                    }

                }
            }
        });
    }

    private RFDetector convertData(){

        List<Integer> editDayEnableList = getEditDayEnableList();
        Device selDev = getSelDevice();
        RFDetector oldRfDetector;
        if(selDev == null){
            return null;
        }else{
            oldRfDetector = selDev.getRFDetector();
            // With no usable edit list or no detector on the device, the device's detector is
            // returned unchanged and saveData would send it as is.
            if(editDayEnableList == null || editDayEnableList.size() != 24 || oldRfDetector == null){
                return oldRfDetector;
            }
        }

        for (int i = 0; i < 24; i++) {
            // Slot index is day * 24 + hour, so day 2, hour 5 writes index 53; an entry of 3
            // becomes 1 and any other entry becomes the old detector's invalid marker.
            mTempRFDetector.getTimeTable()[mEditDayIndex * 24 + i] = editDayEnableList.get(i) == 3 ? 1 : oldRfDetector.getInvalid();
        }

        List<Integer> copyToDayList = getCopyToDayList();
        if(copyToDayList != null && copyToDayList.size() > 0) {
            for (int i = 0; i < copyToDayList.size(); i++) {
                int selectDayIndex = copyToDayList.get(i);
                Log.d(getClass().getName(),"fortest (convertData) --- selectDayIndex = " + selectDayIndex);
                // The edited day is skipped; each other chosen day gets a copy of the edited day's
                // slots in the working copy.
                if (selectDayIndex != mEditDayIndex) {
                    mTempRFDetector.copyTimeTable(mEditDayIndex, selectDayIndex);
                }
            }
        }
        return mTempRFDetector;
    }

    private class SaveRfScheduleInfoCallback extends BaseSaveCallback {

        @Override
        public void successCallback(Object callbackObj, int ret) {
            // A clone is stored so later edits to the working copy do not change the device's
            // saved detector.
            RFDetector saveRfDetector = (RFDetector) mTempRFDetector.clone();
            getSelDevice().setRFDetector(saveRfDetector);

            // Progress is cleared either way; only when the save was asked to exit does the page
            // go back, through the base class's backToLastFragment.
            if(isExitAfterSaveSuccess()){
                setNavProgress(false);
                PirEditScheduleFragment.super.backToLastFragment();
            }else{
                setNavProgress(false);
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {

            // Failure and timeout are handled the same way.
            showFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {

            showFailed();
        }
    }
}
