/*
 * Shows the current channel's record schedule for the whole week as one code per hour, and opens
 * RecordEditScheduleFragment for a clicked hour range. On entry it uses the channel's cached
 * RecordTaskInfo or asks the device for it, then refreshes the items. It refreshes again whenever
 * it becomes visible, so changes an edit page stored in the cache show up. The selected device
 * decides which of MD, RF and timing are offered, and the same flags are passed to the edit page
 * as its ability provider.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class RecordNewScheduleFragment extends BaseScheduleFragment {

    /**
     * Created on the first fetch and reused after that, then unregistered in
     * removeCallbacksOnDestroy.
     */
    private ICallbackDelegate mGetDataCallback;
    private OnUpdateScheduleListener mOnUpdateScheduleListener;

    @Override
    protected boolean getIsShowMd() {
        return mSelGlobalDevice.getIsAnyChannelSupportMotion();
    }

    @Override
    protected boolean getIsShowRf() {
        // RF is offered only when the device reports at least one alarm-in port.
        return mSelGlobalDevice.getAlarmInPortCount() > 0;
    }

    @Override
    protected boolean getIsShowTiming() {
        return mSelGlobalDevice.getIsSupportTimingRecordFromSDK();
    }

    @Override
    protected String getFunctionTip() {
        return Utility.getResString(R.string.common_schedule_page_select_time_tip_record);
    }

    @Override
    protected boolean getIsShowPir() {
        return false;
    }

    private RecordTaskInfo getRecordTask() {
        return GlobalAppManager.getInstance().getCurrentGlobalChannel().getChannelRemoteManager().getRecordTaskInfo();
    }

    /**
     * Returns 24 * 7 = 168 codes, one per hour of the week: 0 for MD, 1 for RF, 2 for timing and
     * -1 for none, in that priority. An hour enabled for both MD and RF therefore shows 0 when MD
     * is shown. A type whose list is not 168 long is ignored, and with no cached info the result
     * is empty.
     */
    @Override
    protected List<Integer> getScheduleInfoByType() {

        List<Integer> data = new ArrayList<>();
        RecordTaskInfo recordTaskInfo = getRecordTask();
        if (recordTaskInfo == null) {
            Log.e(getClass().getName(), "(getScheduleInfoByType) --- data is null");
            return data;
        }

        List<Boolean> mdEnableList = recordTaskInfo.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD);
        List<Boolean> rfEnableList = recordTaskInfo.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF);
        List<Boolean> timingEnableList = recordTaskInfo.getTimetableOfTimingMode();
        for (int index = 0; index < 24 * 7; index++) {
            if (getIsShowMd()
                    && mdEnableList != null
                    && mdEnableList.size() == 24 * 7
                    && mdEnableList.get(index)) {
                data.add(0);
            } else if (getIsShowRf()
                    && rfEnableList != null
                    && rfEnableList.size() == 24 * 7
                    && rfEnableList.get(index)) {
                data.add(1);
            } else if (getIsShowTiming()
                    && timingEnableList != null
                    && timingEnableList.size() == 24 * 7 && timingEnableList.get(index)) {
                data.add(2);
            } else {
                data.add(-1);
            }
        }
        return data;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Mode 0 is set on entry, 1 once data is shown, and -1 on any failure.
        setLoadMode(0);
        // Can not save right now
        mBCNavigationBar.hideSaveButton();
        final BC_CMD_E commandEnum = BC_CMD_E.E_BC_CMD_GET_RECORDSCHED;
        RecordTaskInfo recordTaskInfo = mSelGlobalChannel.getChannelRemoteManager().getRecordTaskInfo();
        // Cached info from an earlier fetch or save is shown at once, with no device call.
        if (recordTaskInfo != null) {
            setLoadMode(1);
            refreshDataAndItems();
        } else {
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                        int rspCode = mSelGlobalChannel.remoteGetRecordTaskInfoJni();
                        if (BC_RSP_CODE.isFailedNoCallback(rspCode)) {
                            setLoadMode(-1);
                        } else {
                            if (mGetDataCallback == null) {
                                mGetDataCallback = new ICallbackDelegate() {
                                    @Override
                                    public void successCallback(Object sender, int commandCode) {
                                        // Rebuilds the items from the channel's cached info, then
                                        // marks the load as done.
                                        refreshDataAndItems();
                                        setLoadMode(1);
                                    }

                                    @Override
                                    public void failCallback(Object sender, int errorCode) {
                                        setLoadMode(-1);
                                    }

                                    @Override
                                    public void timeoutCallback(Object sender, int timeout) {
                                        setLoadMode(-1);
                                    }
                                };
                            }
                            UIHandler.getInstance().addCallback(commandEnum, mSelGlobalChannel, mGetDataCallback);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        // Refreshing when shown again picks up a schedule that an edit page stored after a
        // successful save.
        if (!hidden) {
            refreshDataAndItems();

        }
        return super.onFragmentHiddenChanged(hidden);
    }

    @Override
    protected void onHourZoneClick(int dayIndex, int startHour, int endHour, int isEnable) {
        // Passes the clicked day and the hours from startHour to endHour inclusive. For 8 to 10
        // that gives 8, 9, 10, and an end before the start gives an empty list.
        RecordEditScheduleFragment fragment = new RecordEditScheduleFragment();
        List<Integer> selHourList = new ArrayList<>();
        if (endHour >= startHour) {
            for (int hour = startHour; hour <= endHour; hour++) {
                selHourList.add(hour);
            }
        }
        fragment.setInitData(dayIndex, selHourList);
        // The edit page asks this provider which types to offer, so both pages apply the same MD,
        // RF, timing and PIR flags. PIR is always false here.
        fragment.setOnAbilityProvider(new OnAbilityProvider() {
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
        goToSubFragment(fragment);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetDataCallback);
    }

    @Override
    public void backToLastFragment() {
        if (mOnUpdateScheduleListener != null) {
            mOnUpdateScheduleListener.onUpdateSchedule();
        }
        super.backToLastFragment();
    }

    public void setOnUpdateScheduleListener(OnUpdateScheduleListener onUpdateScheduleListener) {
        mOnUpdateScheduleListener = onUpdateScheduleListener;
    }

    /**
     * Called each time this page goes back through backToLastFragment.
     */
    public interface OnUpdateScheduleListener {
        void onUpdateSchedule();
    }
}
