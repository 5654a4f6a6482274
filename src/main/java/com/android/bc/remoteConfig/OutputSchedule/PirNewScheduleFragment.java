/*
 * Shows the current device's RF detector time table as a read-only weekly grid with only the Pir
 * type turned on, and opens PirEditScheduleFragment for a tapped hour range. getScheduleInfoByType
 * turns each slot into -1 when it equals the detector's invalid marker and 3 otherwise, the value
 * the edit page uses for a set hour. On entering, load mode stays 0 with the save button hidden
 * until a detector is present, then becomes 1 and the grid is filled; it is filled again whenever
 * the fragment is shown. Going back first notifies the optional OnUpdateScheduleListener.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.util.Log;

import com.android.bc.R;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class PirNewScheduleFragment extends BaseScheduleFragment{

    private OnUpdateScheduleListener mOnUpdateScheduleListener;

    @Override
    protected boolean getIsShowMd() {
        return false;
    }

    @Override
    protected boolean getIsShowRf() {
        return false;
    }

    @Override
    protected boolean getIsShowTiming() {
        return false;
    }

    @Override
    protected boolean getIsShowPir() {
        return true;
    }

    /**
     * Reads the detector already cached on the current device; nothing is requested from the
     * device here.
     */
    private RFDetector getRfDetector(){
        return GlobalAppManager.getInstance().getCurrentGlDevice().getRFDetector();
    }

    @Override
    protected List<Integer> getScheduleInfoByType() {
        List<Integer> scheduleData = new ArrayList<Integer>();
        RFDetector rfDetector = getRfDetector();
        // An empty list, not null, is returned when the device holds no detector.
        if(rfDetector == null) {
            Log.e(getClass().getName(),"(getScheduleInfoByType) --- data is null");
            return scheduleData;
        }
        int[] timeTable = rfDetector.getTimeTable();
        for(int i = 0; i < timeTable.length; i++) {
            // A slot equal to the invalid marker gives -1, and any other value, such as the 1 the
            // edit page writes for a set hour, gives 3.
            scheduleData.add(timeTable[i] == rfDetector.getInvalid() ? -1 : 3);
        }
        return scheduleData;
    }

    @Override
    protected String getFunctionTip() {
        return Utility.getResString(R.string.common_schedule_page_select_time_tip_alarm);
    }

    @Override
    protected void callGetDataOnEnterPage() {
        setLoadMode(0);
        mBCNavigationBar.hideSaveButton();
        RFDetector rfDetector = getRfDetector();
        if(rfDetector != null){

            setLoadMode(1);
            refreshDataAndItems();
        }
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        if(!hidden){
            refreshDataAndItems();
        }
        return super.onFragmentHiddenChanged(hidden);
    }

    @Override
    protected void onHourZoneClick(int day, int currentHourFirst, int currentHourLast, int style) {
        PirEditScheduleFragment rfEditScheduleFragment = new PirEditScheduleFragment();
        List<Integer> selList = new ArrayList<>();
        // A reversed range gives an empty selection; hours 3 to 5 give [3, 4, 5].
        if(currentHourLast >= currentHourFirst) {
            for (int i = currentHourFirst; i <= currentHourLast; i++) {
                selList.add(i);
            }
        }
        // The day and selected hours reach the edit page before it is shown, and its ability flags
        // mirror this page's, so only Pir is reported as supported.
        rfEditScheduleFragment.setInitData(day, selList);

        //transfer ability information to sub fragment
        rfEditScheduleFragment.setOnAbilityProvider(new OnAbilityProvider() {
            @Override
            public boolean getIsSupportMd() {
                return getIsShowMd();
            }

            @Override
            public boolean getIsSupportRf() {
                return getIsShowRf();
            }

            @Override
            public boolean getIsSupportTiming() {
                return getIsShowTiming();
            }

            @Override
            public boolean getIsSupportPir() {
                return getIsShowPir();
            }
        });
        goToSubFragment(rfEditScheduleFragment);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
    }

    @Override
    public void backToLastFragment() {
        // The listener is told the schedule may have changed before the base class goes back; a
        // null listener is skipped.
        if(mOnUpdateScheduleListener != null){
            mOnUpdateScheduleListener.onUpdateSchedule();
        }
        super.backToLastFragment();
    }

    public void setOnUpdateScheduleListener(OnUpdateScheduleListener onUpdateScheduleListener) {
        this.mOnUpdateScheduleListener = onUpdateScheduleListener;
    }

    public interface OnUpdateScheduleListener{
        void onUpdateSchedule();

    }
}
