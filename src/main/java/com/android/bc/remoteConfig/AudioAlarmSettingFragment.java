package com.android.bc.remoteConfig;

import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.OutputSchedule.AudioNewScheduleFragment;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;

/**
 * Audio alarm page of the edited channel: whether the camera sounds its alarm, written as soon as
 * the toggle is tapped, and the entry to the alarm sound schedule while it is on.
 */
public class AudioAlarmSettingFragment extends BaseRemoteLoadFragment {

    private RemoteToggleView mEnableItem;
    private RemoteSubItemView mScheduleItem;
    private Channel mChannel;
    private ICallbackDelegate mGetCallback;
    private BaseSaveCallback mSetCallback;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_audio_alarm_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        mChannel = getGlobalSelChannel();
        mEnableItem = (RemoteToggleView) getView().findViewById(R.id.audio_alarm_enable_item);
        mScheduleItem = (RemoteSubItemView) getView().findViewById(R.id.audio_alarm_schedule_item);
        mBCNavigationBar.hideSaveButton();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.settings_audio_alarm_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        setLoadMode(0);
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (!openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                    return;
                }
                int ret = mChannel.remoteGetAudioTaskInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    setLoadMode(-1);
                    return;
                }
                if (mGetCallback == null) {
                    mGetCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object o, int i) {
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
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK, mChannel, mGetCallback);
            }
        });
    }

    /** The toggle shows the stored task; the schedule is offered only while the alarm is on. */
    @Override
    protected void refreshDataAndItems() {
        if (!isAdded() || mChannel == null) {
            return;
        }
        AudioTaskInfo info = mChannel.getChannelRemoteManager().getAudioTaskInfo();
        boolean isOn = info != null && info.getIsEnable();
        mEnableItem.setData(R.string.common_enable, isOn, true);
        mScheduleItem.setData(R.string.common_schedule_page_title, "", true);
        mScheduleItem.setVisibility(isOn ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mEnableItem.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                reportEvent(isToggleOnAfterClick ? "remoteAudioAlarmEnable" : "remoteAudioAlarmDisable");
                setAudioAlarm(isToggleOnAfterClick);
            }
        });
        mScheduleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteAudioAlarmSchedule");
                goToSubFragment(new AudioNewScheduleFragment());
            }
        });
    }

    /** The stored task changes only once the device has confirmed; a failure shows it again. */
    private void setAudioAlarm(final boolean isOn) {
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
            refreshDataAndItems();
            return;
        }
        setNavProgress(true);
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshDataAndItems();
                        }
                    });
                    return;
                }
                int ret = mChannel.remoteSetAudioTaskInfoJni(isOn);
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    showFailed();
                    return;
                }
                UIHandler.getInstance().removeCallback(mChannel, mSetCallback);
                mSetCallback = new BaseSaveCallback() {
                    @Override
                    public void successCallback(Object o, int i) {
                        AudioTaskInfo info = mChannel.getChannelRemoteManager().getAudioTaskInfo();
                        if (info != null) {
                            AudioTaskInfo updateData = (AudioTaskInfo) info.clone();
                            updateData.setIsEnable(isOn);
                            mChannel.getChannelRemoteManager().setAudioTaskInfo(updateData);
                        }
                        setNavProgress(false);
                        refreshDataAndItems();
                    }

                    @Override
                    public void failCallback(Object o, int i) {
                        showFailed();
                    }

                    @Override
                    public void timeoutCallback(Object o, int i) {
                        showFailed();
                    }
                };
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK, mChannel, mSetCallback);
            }
        });
    }

    @Override
    protected void showFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDataAndItems();
            }
        });
        super.showFailed();
    }

    @Override
    protected void onTitleRightButtonClick() {
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(mChannel, mGetCallback);
        UIHandler.getInstance().removeCallback(mChannel, mSetCallback);
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
