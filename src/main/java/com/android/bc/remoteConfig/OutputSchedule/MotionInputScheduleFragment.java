/*
 * Shows the Md detector's time table for the current global channel as a read-only weekly grid,
 * and opens an edit page for a tapped hour range. The base fragment gets the grid from
 * getScheduleInfoByType: one value per table slot, 0 where the slot differs from the detector's
 * invalid marker and -1 where it equals it. On entering, the page stays in load mode 0 with the
 * save button hidden until a detector is found; it then switches to mode 1 and fills the grid. The
 * grid is rebuilt each time the fragment is shown again, and going back first notifies the
 * optional OnUpdateScheduleListener.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.util.Log;

import com.android.bc.R;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class MotionInputScheduleFragment extends BaseScheduleFragment{


    /**
     * Set by setOnUpdateScheduleListener and read only in backToLastFragment, where a null value
     * skips the notification.
     */
    private OnUpdateScheduleListener mOnUpdateScheduleListener;

    @Override
    protected boolean getIsShowMd() {
        return true;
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
        return false;
    }

    private MDetector getMdSchedule(){
        MDetector mDetector = null;
        // A null anywhere from the global manager down to the channel's remote manager is caught,
        // so the result is null and callers treat it as no data.
        try {
            mDetector = GlobalAppManager.getInstance().getCurrentGlobalChannel().getChannelRemoteManager().getMDDetector();
        }catch (NullPointerException e){
        }
        return mDetector;
    }

    @Override
    public void backToLastFragment() {
        // The listener is told the schedule may have changed before the base class goes back.
        if(mOnUpdateScheduleListener != null){
            mOnUpdateScheduleListener.onUpdateSchedule();
        }
        super.backToLastFragment();
    }

    @Override
    protected List<Integer> getScheduleInfoByType() {

        List<Integer> scheduleData = new ArrayList<Integer>();

        MDetector mDetector = getMdSchedule();

        // An empty list, not null, goes back to the base class, which then has no slots to draw.
        if(mDetector == null) {
            Log.e(getClass().getName(),"(getScheduleInfoByType) --- data is null");
            return scheduleData;
        }

        int[] timeTable = mDetector.getTimeTable();

        for(int i = 0; i < timeTable.length; i++) {
            // For example, if the invalid marker were -1, a slot holding 1 becomes 0 and a slot
            // holding -1 becomes -1; the list always has the same length as the table.
            scheduleData.add(timeTable[i] != mDetector.getInvalid() ? 0 : -1);
        }
        return scheduleData;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // The cached detector is only read here, nothing is requested; load mode 1 and the refresh
        // happen only when a detector exists.
        setLoadMode(0);
        mBCNavigationBar.hideSaveButton();
        MDetector mDetector = getMdSchedule();
        if(mDetector != null){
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
    protected String getFunctionTip() {
        return  Utility.getResString(R.string.common_schedule_page_select_time_tip_alarm);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
    }

    @Override
    protected void onHourZoneClick(int day, int currentHourFirst, int currentHourLast, int style) {

        MotionEditScheduleFragment motionEditScheduleFragment = new MotionEditScheduleFragment();

        List<Integer> selList = new ArrayList<>();
        // A reversed range gives an empty selection; hours 3 to 5 give [3, 4, 5].
        if(currentHourLast >= currentHourFirst) {
            for (int i = currentHourFirst; i <= currentHourLast; i++) {
                selList.add(i);
            }
        }

        // The edit page takes its ability flags from this page's show flags, so only Md is
        // reported as supported.
        motionEditScheduleFragment.setOnAbilityProvider(new OnAbilityProvider() {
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
        motionEditScheduleFragment.setInitData(day, selList);
        goToSubFragment(motionEditScheduleFragment);
    }

    public void setOnUpdateScheduleListener(OnUpdateScheduleListener onUpdateScheduleListener) {
        this.mOnUpdateScheduleListener = onUpdateScheduleListener;
    }

    public interface OnUpdateScheduleListener{
        void onUpdateSchedule();

    }
}
