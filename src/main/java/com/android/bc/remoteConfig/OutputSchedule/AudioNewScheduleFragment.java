/*
 * Shows the week-long audio alarm schedule for the selected channel and opens the one-day editor
 * when an hour range is tapped. callGetDataOnEnterPage requests the audio task inside a task
 * posted to the device and refreshes the grid when the callback arrives. getScheduleInfoByType
 * turns the channel's AudioTaskInfo into one code per hour of the week. onHourZoneClick passes the
 * day, the selected hours and this page's ability flags to AudioEditScheduleFragment, and the grid
 * is rebuilt when this page is shown again.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class AudioNewScheduleFragment extends BaseScheduleFragment {

    private ICallbackDelegate mGetDataCallback;

    @Override
    protected boolean getIsShowMd() {
        // Motion is offered when any channel of the device supports it, not only the selected
        // channel.
        return getGlobalSelDevice().getIsAnyChannelSupportMotion();
    }

    @Override
    protected boolean getIsShowRf() {
        return getGlobalSelDevice().getIsSupportRf();
    }

    @Override
    protected boolean getIsShowTiming() {
        return false;
    }

    @Override
    protected boolean getIsShowPir() {
        return false;
    }


    /**
     * Reads the channel's stored AudioTaskInfo directly; AudioEditScheduleFragment replaces that
     * object after a successful save, and the rebuild on reshow picks up the new one.
     */
    private AudioTaskInfo getAudioTask() {
        return GlobalAppManager.getInstance().getCurrentGlobalChannel().getChannelRemoteManager().getAudioTaskInfo();
    }

    @Override
    protected List<Integer> getScheduleInfoByType() {
        List<Integer> scheduleData = new ArrayList<>();
        AudioTaskInfo data = getAudioTask();
        if (data == null) {
            Log.e(getClass().getName(), "(getScheduleInfoByType) --- data is null");
        } else {
            List<Boolean> mdInfoList = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD);
            List<Boolean> pirInfoList = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF);
            // Produces 168 entries, 24 for each of 7 days, each coded 0 for motion, 1 for RF or -1
            // for neither. Motion wins when an hour has both, and a timetable of any other length
            // is ignored.
            for (int i = 0; i < 168; i++) {
                if (getIsShowMd() && mdInfoList != null && mdInfoList.size() == 168 && mdInfoList.get(i)) {
                    scheduleData.add(0);
                } else if (getIsShowRf() && pirInfoList != null && pirInfoList.size() == 168 && pirInfoList.get(i)) {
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
        // Load mode 0 marks loading, 1 success and -1 failure, as the branches below set them;
        // saving stays hidden while data loads.
        setLoadMode(0);
        mBCNavigationBar.hideSaveButton();

        final BC_CMD_E cmdE = BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK;
        final Device mSelGlobalDevice = getGlobalSelDevice();
        final Channel mSelGlobalChannel = getGlobalSelChannel();
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                    int ret = mSelGlobalChannel.remoteGetAudioTaskInfoJni();
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        setLoadMode(-1);
                    } else {
                        // The callback is created once and reused, so removeCallbacksOnDestroy can
                        // unregister the same object.
                        if (mGetDataCallback == null) {
                            mGetDataCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object o, int i) {
                                    // On success the grid is rebuilt from the channel's
                                    // AudioTaskInfo before the page switches to the loaded state.
                                    refreshDataAndItems();
                                    setLoadMode(1);
                                }

                                @Override
                                public void failCallback(Object o, int i) {
                                    setLoadMode(-1);
                                }

                                @Override
                                public void timeoutCallback(Object o, int i) {
                                    setLoadMode(-1);
                                }
                            };
                        }

                        UIHandler.getInstance().addCallback(cmdE, mSelGlobalChannel, mGetDataCallback);
                    }
                }
            }
        });
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        // Rebuilding when the page is shown again picks up changes saved by the day editor.
        if (!hidden) {
            refreshDataAndItems();
        }

        return super.onFragmentHiddenChanged(hidden);
    }

    @Override
    protected String getFunctionTip() {
        return Utility.getResString(R.string.common_schedule_page_select_time_tip_sound);
    }

    @Override
    protected void onHourZoneClick(int dayIndex, int startIndex, int endIndex, int groupIndex) {
        AudioEditScheduleFragment fragment = new AudioEditScheduleFragment();
        List<Integer> selList = new ArrayList<>();
        // Turns the tapped range into an inclusive list of hours: a start of 3 and an end of 5
        // give [3, 4, 5], and an end before the start gives an empty list.
        if (endIndex >= startIndex) {
            for (int i = startIndex; i <= endIndex; i++) {
                selList.add(i);
            }
        }

        fragment.setInitData(dayIndex, selList);
        // The editor asks this provider which alarm inputs to offer, so both pages agree on motion
        // and RF.
        fragment.setOnAbilityProvider(new OnAbilityProvider() {
            @Override
            public boolean getIsSupportMd() {
                return AudioNewScheduleFragment.this.getIsShowMd();
            }

            @Override
            public boolean getIsSupportRf() {
                return AudioNewScheduleFragment.this.getIsShowRf();
            }

            @Override
            public boolean getIsSupportTiming() {
                return AudioNewScheduleFragment.this.getIsShowTiming();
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
        // Unregisters the get callback for whichever channel is selected at destroy time.
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mGetDataCallback);
    }
}
