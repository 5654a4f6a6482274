/*
 * Shows a week view of the current channel's email alarm schedule and opens the one-day editor
 * when an hour range is tapped. On entry it requests the email task from the device's post queue
 * and registers for the get-email-task reply, whose success rebuilds the items.
 * getScheduleInfoByType flattens the stored per-type timetables into 168 hourly codes: 0 for
 * motion, 1 for RF, 2 for timing and -1 for none. The editor gets an ability provider that
 * forwards to this page's show flags, so both pages agree on which types exist. Coming back to the
 * page refreshes from the stored task, which the editor replaces after a successful save.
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
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class EmailNewScheduleFragment extends BaseScheduleFragment {
    /**
     * Created on the first load and reused; the same instance is removed on destroy.
     */
    private ICallbackDelegate mGetDataCallback;

    public EmailNewScheduleFragment() {
    }

    @Override
    protected boolean getIsShowMd() {
        // Motion is offered when any channel of the device supports it, not only the selected
        // channel.
        return mSelGlobalDevice.getIsAnyChannelSupportMotion();
    }

    @Override
    protected boolean getIsShowRf() {
        return mSelGlobalDevice.getIsSupportRf();
    }

    @Override
    protected boolean getIsShowTiming() {
        return true;
    }

    @Override
    protected String getFunctionTip() {
        return Utility.getResString(R.string.common_schedule_page_select_time_tip_email);
    }

    @Override
    protected boolean getIsShowPir() {
        return false;
    }

    private EmailTaskInfo getEmailTask() {
        return GlobalAppManager.getInstance().getCurrentGlobalChannel
                ().getChannelRemoteManager().getEmailTaskInfo();
    }

    /**
     * Index i is day * 24 + hour, so i = 30 is hour 6 of day 1. Each hour takes the first shown
     * type in the order MD, RF, timing. A list not exactly 168 long is ignored, and missing data
     * yields an empty list.
     */
    @Override
    protected List<Integer> getScheduleInfoByType() {
        List<Integer> scheduleList = new ArrayList<>();
        EmailTaskInfo data = getEmailTask();
        if (data == null) {
            Log.e(getClass().getName(), "(getScheduleInfoByType) --- data is null");
        } else {
            List<Boolean> mdHourList = data.getTimetableByAlarmInType
                    (BC_ALARM_IN_TYPE.BC_ALARM_IN_MD);
            List<Boolean> rfHourList = data.getTimetableByAlarmInType
                    (BC_ALARM_IN_TYPE.BC_ALARM_IN_RF);
            List<Boolean> timingList = data.getTimetableOfTimingMode();
            for (int i = 0; i < 168; i++) {
                if (getIsShowMd() && mdHourList != null &&
                        mdHourList.size() == 24 * 7 && mdHourList.get(i)) { /* MD */

                    scheduleList.add(0);

                } else if (getIsShowRf() && rfHourList != null && rfHourList.size()
                        == 24 * 7 && rfHourList.get(i)) { /* RF */

                    scheduleList.add(1);

                } else if (getIsShowTiming() && timingList != null && timingList.size()
                        == 24 * 7 && timingList.get(i)) { /* Timing */

                    scheduleList.add(2);

                } else {
                    scheduleList.add(-1);
                }
            }
        }

        return scheduleList;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Load mode 0 while the request runs, 1 once loaded, -1 on failure; the save button is
        // hidden because this page only displays.
        setLoadMode(0);
        mBCNavigationBar.hideSaveButton();

        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK;

        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean isOpened = openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice);

                if (isOpened) {
                    int ret = mSelGlobalChannel.remoteGetEmailTaskInfoJni();
                    // The request failed without a reply to wait for.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        setLoadMode(-1);

                    } else {
                        if (mGetDataCallback == null) {
                            mGetDataCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object sender, int msgID) {
                                    refreshDataAndItems();
                                    setLoadMode(1);
                                }

                                @Override
                                public void failCallback(Object sender, int msgID) {
                                    setLoadMode(-1);
                                }

                                @Override
                                public void timeoutCallback(Object sender, int msgID) {
                                    setLoadMode(-1);
                                }
                            };
                        }

                        UIHandler.getInstance().addCallback(bcCmdE,
                                mSelGlobalChannel, mGetDataCallback);
                    }
                }
            }
        });
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean isHidden) {
        // Runs when the editor closes and this page shows again, so saved edits appear.
        if (!isHidden) {
            refreshDataAndItems();
        }

        return super.onFragmentHiddenChanged(isHidden);
    }

    /**
     * Builds the inclusive hour range as the editor's initial selection, so 8 to 10 gives [8, 9,
     * 10], and a reversed range gives an empty list.
     */
    @Override
    protected void onHourZoneClick(int day, int startIndex, int endIndex, int resource) {
        EmailEditScheduleFragment emailEditScheduleFragment = new EmailEditScheduleFragment();
        List<Integer> list = new ArrayList<>();
        if (endIndex >= startIndex) {
            for (int i = startIndex; i <= endIndex; i++) {
                list.add(i);
            }
        }

        emailEditScheduleFragment.setInitData(day, list);
        emailEditScheduleFragment.setOnAbilityProvider(new OnAbilityProvider() {
            @Override
            public boolean getIsSupportMd() {
                return EmailNewScheduleFragment.this.getIsShowMd();
            }

            @Override
            public boolean getIsSupportRf() {
                return EmailNewScheduleFragment.this.getIsShowRf();
            }

            @Override
            public boolean getIsSupportTiming() {
                return EmailNewScheduleFragment.this.getIsShowTiming();
            }

            @Override
            public boolean getIsSupportPir() {
                return EmailNewScheduleFragment.this.getIsShowPir();
            }
        });

        goToSubFragment(emailEditScheduleFragment);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetDataCallback);
    }
}
