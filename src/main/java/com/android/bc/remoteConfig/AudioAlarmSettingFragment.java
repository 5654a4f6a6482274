/*
 * Loads the channel's audio task on entry and shows its enable state in a toggle, with the
 * schedule row visible only while the alarm is enabled. A toggle tap checks admin rights, keeps
 * the new state in mPendingIsOn and sends it. On success the callback stores a changed clone of
 * the task and redraws both rows. mChannel is taken in findContainerChildViews, and the load, save
 * and refresh all read it.
 */
package com.android.bc.remoteConfig;

import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.remoteConfig.OutputSchedule.AudioNewScheduleFragment;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;

/**
 * Audio alarm page of the edited channel: whether the camera sounds its alarm, written as soon as
 * the toggle is tapped, and the entry to the alarm sound schedule while it is on.
 */
public class AudioAlarmSettingFragment extends BaseRemoteLoadFragment {

    private RemoteToggleView mEnableItem;
    private RemoteSubItemView mScheduleItem;
    private Channel mChannel;
    /** The state being sent. */
    private boolean mPendingIsOn;

    private final LoadCommand mGetCallback = new LoadCommand() {
        @Override
        public int sendCommand() {
            return mChannel.remoteGetAudioTaskInfoJni();
        }
    };

    /** The stored task changes only once the device has confirmed; a failure shows it again. */
    private final SaveCommand mSetCallback = new SaveCommand(false) {
        @Override
        public int sendCommand() {
            // Only the enable flag is passed to the device call.
            return mChannel.remoteSetAudioTaskInfoJni(mPendingIsOn);
        }

        @Override
        protected void onSaved() {
            AudioTaskInfo info = mChannel.getChannelRemoteManager().getAudioTaskInfo();
            if (info != null) {
                // A clone is changed and set back, so the stored object is replaced rather than
                // edited. With no stored task nothing is stored, and the redraw shows the toggle
                // off.
                AudioTaskInfo updateData = (AudioTaskInfo) info.clone();
                updateData.setIsEnable(mPendingIsOn);
                mChannel.getChannelRemoteManager().setAudioTaskInfo(updateData);
            }
            refreshDataAndItems();
        }
    };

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
        loadFromDevice(mSelGlobalDevice, BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK, mChannel, mGetCallback);
    }

    /** The toggle shows the stored task; the schedule is offered only while the alarm is on. */
    @Override
    protected void refreshDataAndItems() {
        // Returns early when the fragment is not attached or mChannel is not yet set, since
        // onSaved also calls this after a device answer.
        if (!isAdded() || mChannel == null) {
            return;
        }
        AudioTaskInfo info = mChannel.getChannelRemoteManager().getAudioTaskInfo();
        // A missing task counts as off, which also hides the schedule row.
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
                // The event name follows the state after the tap, not before it.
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

    private void setAudioAlarm(boolean isOn) {
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
            // Redraws from the stored task, so the toggle, already flipped by the tap, goes back
            // to its previous state.
            refreshDataAndItems();
            return;
        }
        // Kept in a field because sendCommand and onSaved run later, outside this call.
        mPendingIsOn = isOn;
        saveToDevice(mSelGlobalDevice, BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK, mChannel, mSetCallback);
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }
}
