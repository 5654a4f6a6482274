/*
 * Shows a week of push schedule as 168 hourly codes and opens PushEditScheduleFragment for a
 * tapped range. On entry, callGetDataOnEnterPage requests the push task on the device's queue;
 * when the UIHandler callback reports success, the grid is rebuilt from the channel's cached
 * PushTaskInfo through getScheduleInfoByType. The current device decides whether motion and RF are
 * shown, and the same answers reach the edit page through an ability provider.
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
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the weekly push schedule.
 * Companion:BaseScheduleFragment.java
 *
 */

public class PushNewScheduleFragment extends BaseScheduleFragment {

    /**
     * Created when the first request is accepted and then reused; it is unregistered in
     * removeCallbacksOnDestroy.
     */
    private ICallbackDelegate mGetDataCallback;

    @Override
    protected boolean getIsShowMd() {
        return mSelGlobalDevice.getIsAnyChannelSupportMotion();
    }

    @Override
    protected boolean getIsShowRf() {
        return mSelGlobalDevice.getIsSupportRf();
    }

    @Override
    protected boolean getIsShowTiming() {
        return false;
    }

    @Override
    protected boolean getIsShowPir() {
        return false;
    }

    private PushTaskInfo getPushTask() {
        return GlobalAppManager.getInstance().getCurrentGlobalChannel().getChannelRemoteManager().getPushTaskInfo();
    }

    @Override
    protected String getFunctionTip() {
        return Utility.getResString(R.string.common_schedule_page_select_time_tip_push);
    }

    @Override
    protected List<Integer> getScheduleInfoByType() {
        List<Integer> scheduleData = new ArrayList<>();
        PushTaskInfo data = getPushTask();
        if (data == null) {
            Log.e(getClass().getName(), "(getScheduleInfoByType) --- data is null");
        } else {
            List<Boolean> mdEnableList = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD);
            List<Boolean> rfEnableList = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF);
            // 168 is 7 days times 24 hours; each slot yields 0 for motion, 1 for RF (motion first
            // when both are on) and -1 otherwise. A null task leaves the list empty, and an enable
            // list of any other length switches its type off for every slot.
            for (int i = 0; i < 168; i++) {
                if (getIsShowMd() && mdEnableList != null && mdEnableList.size() == 168
                        && mdEnableList.get(i)) {
                    scheduleData.add(0);
                } else if (getIsShowRf() && rfEnableList != null && rfEnableList.size() == 168
                        && rfEnableList.get(i)) {
                    scheduleData.add(1);
                } else {
                    scheduleData.add(-1);
                }
            }
        }
        return scheduleData;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Load mode 0 is set before the request, 1 after a successful reply and -1 after any
        // failure or timeout; the save button is hidden because saving happens on the edit page.
        setLoadMode(0);
        mBCNavigationBar.hideSaveButton();
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_PUSH_TASK;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                    int ret = mSelGlobalChannel.remoteGetPushTaskInfoJni();
                    // A failure reported at once gets no callback, so the error state is set here.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        //show timeout or failed
                        setLoadMode(-1);
                    } else {
                        if (mGetDataCallback == null) {
                            mGetDataCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    refreshDataAndItems();
                                    setLoadMode(1);
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    setLoadMode(-1);
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    setLoadMode(-1);
                                }
                            };
                        }
                        UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel, mGetDataCallback);
                    }
                }
            }
        });
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        // Coming back from the edit page makes this page visible again, so the grid is rebuilt
        // from the cached task, which a successful save there has replaced.
        if (!hidden) {
            // refresh data when the page becomes visible again
            refreshDataAndItems();
        }
        return super.onFragmentHiddenChanged(hidden);
    }

    @Override
    protected void onHourZoneClick(int dayIndex, int startHour, int endHour, int isEnable) {
        PushEditScheduleFragment pushEditScheduleFragment = new PushEditScheduleFragment();
        List<Integer> selList = new ArrayList<>();
        // The range is inclusive, so 9 to 11 gives [9, 10, 11]; a reversed range gives an empty
        // list.
        if (endHour >= startHour) {
            for (int i = startHour; i <= endHour; i++) {
                selList.add(i);
            }
        }
        // The edit page reads its support flags from this provider, so it offers the same motion
        // and RF choices as this grid.
        pushEditScheduleFragment.setOnAbilityProvider(new OnAbilityProvider() {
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
        pushEditScheduleFragment.setInitData(dayIndex, selList);
        goToSubFragment(pushEditScheduleFragment);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Keeps a late reply to the get request from refreshing a destroyed page.
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetDataCallback);
    }
}
