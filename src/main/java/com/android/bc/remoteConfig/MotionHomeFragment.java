/*
 * Shows the motion settings page for the current global channel. On entry it asks the device for
 * the channel's motion settings and waits for the GET_MOTION reply through UIHandler. It then
 * builds a list of toggle and sub-page rows from the channel's MDetector. Row taps come back
 * through onItemEvent, which either opens a sub-page or re-sends the full motion settings with a
 * changed field. Each set path copies the detector's stored periods into fixed arrays, sends them
 * with the rest of the detector's fields, and handles the reply, failure or timeout through a
 * delegate. mChannel and mDevice are fixed at page entry and shared by every callback.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.OutputSchedule.MotionInputScheduleFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Acts as the row-event listener for its own list; findContainerChildViews hands this instance to
 * the adapter.
 */
public class MotionHomeFragment extends TempBaseLoadingFragment implements BCRemoteRecyclerAdapter.OnItemEventListener
{
    private RecyclerView mRcyMd;

    private BCRemoteRecyclerAdapter mRecyclerAdapter;

    /**
     * Row tags: each is given to a row in refreshDataAndItems and matched with equals in
     * onItemEvent, so the values only need to differ from one another.
     */
    private static final String ENABLE_ALARM = "ENABLE_ALARM";

    private static final String TRIGGER_ALARM = "TRIGGER_ALARM";
    private static final String SENSITIVITY = "SENSITIVITY";
    private static final String ALARM_ZONE = "ALARM_ZONE";
    private static final String SCHEDULE = "SCHEDULE";

    /**
     * Set in callGetDataOnEnterPage and null before it, so the request, build and set methods rely
     * on page entry having run first.
     */
    private Device       mDevice;
    private Channel      mChannel;
    /**
     * Created once and reused across reloads, while the two set delegates below are replaced on
     * every set call.
     */
    private ICallbackDelegate mGetMotionCallback;
    private ICallbackDelegate mSetMotionCallback;
    private ICallbackDelegate mSetTriggerCallback;

    @Override protected boolean onFragmentHiddenChanged(boolean hidden)
    {
        return false;
    }

    @Override protected int getContainerLayoutRes()
    {
        return R.layout.motion_home_fragment;
    }

    @Override protected boolean isHideContainerByDefault()
    {
        return true;
    }

    @Override protected void findContainerChildViews()
    {
        // getView() must already return the inflated layout here, or this line throws.
        mRcyMd = (RecyclerView) getView().findViewById(R.id.rcy_md);

        mRcyMd.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no rows; refreshDataAndItems supplies them through loadData once data has
        // arrived.
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(null);
        mRecyclerAdapter.setOnItemEventListener(this);
        mRcyMd.setAdapter(mRecyclerAdapter);
    }

    @Override protected int getTitleTextRes()
    {
        return R.string.motion_config_page_title;
    }

    @Override protected void callGetDataOnEnterPage()
    {
        // The channel is read from the global manager on each entry, so the page follows whichever
        // channel is current, and the device is taken from that channel.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = mChannel.getDevice();

        getMotionData();
    }

    private void debugShowChannelSelect()
    {
        // The channel selector is shown only when the device has more than one available channel.
        if (mDevice.getAvailableChannelCount() > 1)
        {
            mBCNavigationBar.showChannelSelView();
            mBCNavigationBar.setChannelSelectClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    goToChannelSelFragment();
                }
            });
        }
    }

    protected void goToChannelSelFragment()
    {
        RemoteChannelSelFragment channelFragment = new RemoteChannelSelFragment();
        goToSubFragment(channelFragment);
    }

    private void getMotionData()
    {
        // Load mode 0 is set before the request; the callbacks later move it to 1 after the list
        // is built, or to -1 on failure or timeout.
        setLoadMode(0);
        mDevice.post(new Runnable()
        {
            @Override public void run()
            {
                if (openDeviceAndRefreshUIBeforeGet(mDevice))
                {
                    int ret = mChannel.remoteGetMotionJni();
                    // A code that fails with no callback means no reply will ever come, so the
                    // page is marked failed now instead of registering a delegate that would never
                    // fire.
                    if (BC_RSP_CODE.isFailedNoCallback(ret))
                    {
                        setLoadMode(-1);
                    }
                    else
                    {
                        if (mGetMotionCallback == null)
                        {
                            mGetMotionCallback = new ICallbackDelegate()
                            {
                                @Override public void successCallback(Object callbackObj, int ret)
                                {
                                    // Replies are matched by object identity with the current
                                    // channel, so a GET_MOTION reply for any other channel object
                                    // is ignored.
                                    if (mChannel == callbackObj)
                                    {
                                        refreshDataAndItems();
                                        setLoadMode(1);
                                    }
                                }

                                @Override public void failCallback(Object callbackObj, int ret)
                                {
                                    if (mChannel == callbackObj)
                                    {
                                        setLoadMode(-1);
                                    }

                                }

                                @Override public void timeoutCallback(Object callbackObj, int ret)
                                {
                                    if (mChannel == callbackObj)
                                    {
                                        setLoadMode(-1);
                                    }
                                }
                            };
                        }
                        // Keyed by command and channel, so only replies for this channel's
                        // GET_MOTION reach the delegate.
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_MOTION, mChannel, mGetMotionCallback);
                    }
                }
            }
        });
    }

    @Override protected void refreshDataAndItems()
    {
        // The detector is read fresh on every build, so the rows reflect the last GET plus any
        // local updates made by the set callbacks.
        MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
        ArrayList<Viewable> items = new ArrayList<>();

        // Example: a non-IPC device with detection on, PIR support and no email-task support gets
        // Blank, Toggle, GroupTitle, Blank, Trigger, Sensitivity, Zone, Schedule; an IPC device
        // with detection off gets only this Blank.
        items.add(new BlankItem());

        // 打开关闭移动侦测
        if (!mDevice.getIsIPCDevice())
        {
            items.add(new ToggleItem(ENABLE_ALARM, Utility.getResString(R.string.common_enable), detector.getIsEnable(), true));
            GroupTitleItem groupTitleItem = new GroupTitleItem(Utility.getResString(R.string.alarm_settings_page_enable_description));
            groupTitleItem.setGravity(Gravity.TOP);
            items.add(groupTitleItem);
            items.add(new BlankItem());
        }

        // ［摄像机联动］，当打开了移动侦测且是对PIR设备进行配置时才显示
        if (!mDevice.getIsIPCDevice() && detector.getIsEnable() && mChannel.getSupportMDWithPIRSDK())
        {
            items.add(new RemoteSubItem(true, TRIGGER_ALARM, Utility.getResString(R.string.motion_config_page_trigger_alarm), ""));
        }

        if (detector.getIsEnable())
        {
            // Before each sub row is appended, the previous RemoteSubItem loses its filled bottom
            // line; with four sub rows the first three get setBottomLineFill(false) and only the
            // last keeps its default.
            adaptBottomLine(items);
            items.add(new RemoteSubItem(true, SENSITIVITY, Utility.getResString(R.string.motion_config_page_sensitivity_item), ""));
        }

        if (detector.getIsEnable())
        {
            adaptBottomLine(items);
            items.add(new RemoteSubItem(true, ALARM_ZONE, Utility.getResString(R.string.alarm_settings_alarm_area_page_title), ""));
        }

        // The schedule row appears only when the device does not support email tasks and detection
        // is on.
        if (!mDevice.isSupportEmailTask() && detector.getIsEnable())
        {
            adaptBottomLine(items);
            items.add(new RemoteSubItem(true, SCHEDULE,Utility.getResString(R.string.motion_config_page_schedule_item), ""));
        }

        // Replaces all rows in the adapter with the freshly built list.
        mRecyclerAdapter.loadData(items);
    }

    private void adaptBottomLine(ArrayList<Viewable> items)
    {
        // Reads the last element, so the list must not be empty; refreshDataAndItems always adds a
        // BlankItem first, which keeps that true.
        if (items.get(items.size()-1) instanceof RemoteSubItem) {((RemoteSubItem)items.get(items.size()-1)).setBottomLineFill(false);}
    }

    @Override protected void onTitleRightButtonClick()
    {

    }

    @Override protected void removeCallbacksOnDestroy()
    {
        // Both set delegates are looked up by mChannel; only the delegate held in each field at
        // that moment is removed.
        UIHandler.getInstance().removeCallback(mChannel, mSetMotionCallback);
        UIHandler.getInstance().removeCallback(mChannel, mSetTriggerCallback);
    }

    @Override protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView)
    {
        return null;
    }

    @Override public void onItemEvent(String tag, boolean switchValue, Bundle data)
    {
        if (ENABLE_ALARM.equals(tag))
        {
            // The analytics event is reported before the action, and the enable event name follows
            // the new switch value.
            reportEvent("REMOTE_CONFIG", switchValue? "remoteAlarmEnable" :"remoteAlarmDisable");
            mdEnableMdItemClick(switchValue);
        }
        else if (TRIGGER_ALARM.equals(tag))
        {
            reportEvent("REMOTE_CONFIG", "remoteAlarmRecordAction");
            onTriggerAlarmClick();
        }
        else if (SENSITIVITY.equals(tag))
        {
            reportEvent("REMOTE_CONFIG", "remoteAlarmSensitivity");
            goToSubFragment(new MdSensitivityFragment());
        }

        // These checks are separate ifs, but because the tags are distinct, at most one branch
        // runs for a given tag.
        if (SCHEDULE.equals(tag))
        {
            reportEvent("REMOTE_CONFIG", "remoteAlarmSchedule");
            goToSubFragment(new MotionInputScheduleFragment());
        }

        if (ALARM_ZONE.equals(tag))
        {
            reportEvent("REMOTE_CONFIG", "remoteAlarmCustomArea");
            goToSubFragment(new AlarmZoneSettingFragment());
        }

    }

    private void onTriggerAlarmClick()
    {
        MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
        AlarmTypeSelFragment alarmTypeSelFragment = new AlarmTypeSelFragment();
        // Only a usePIR value of exactly 1 counts as PIR mode; any other value passes false.
        alarmTypeSelFragment.setIsMdWithPir(detector.getUsePIR() == 1 ? true : false);
        goToSubFragment(alarmTypeSelFragment);
    }

    public void mdEnableMdItemClick(final boolean enable)
    {
        setEnable(enable);
    }

    private void setEnable(final boolean enable)
    {

        // Without admin permission nothing is sent, and the list is rebuilt from the stored flag,
        // so the toggle reverts to its previous state instead of keeping the tapped value.
        if (!mDevice.getHasAdminPermission())
        {
            showFailed(R.string.common_no_admin_permission_message);
            refreshDataAndItems();
            return;
        }
        final MDetector editMDetector = mChannel.getChannelRemoteManager().getMDDetector();
        // With no detector loaded, nothing is sent and the list is just rebuilt.
        if (editMDetector == null)
        {
            refreshDataAndItems();
            return;
        }

        // A new delegate replaces the field on each toggle, so removeCallbacksOnDestroy only
        // reaches the most recent one.
        mSetMotionCallback = new ICallbackDelegate()
        {
            @Override public void successCallback(Object callbackObj, int ret)
            {
                // The cached enable flag changes only after the device accepts it; on failure or
                // timeout the rebuild uses the unchanged flag, so the toggle snaps back.
                mChannel.getChannelRemoteManager().getMDDetector().setIsEnable(enable);
                refreshDataAndItems();
            }

            @Override public void failCallback(Object callbackObj, int ret)
            {
                refreshDataAndItems();
            }

            @Override public void timeoutCallback(Object callbackObj, int ret)
            {
                refreshDataAndItems();
            }
        };

        // sendCommand's return code goes to postAsync together with the SET_MOTION command, the
        // channel and the delegate that handles the reply.
        mDevice.postAsync(new Device.DeviceCommand()
        {
            @Override public int sendCommand()
            {
                MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
                // The periods are copied by index into four-slot arrays, so the sensitivity list
                // must hold at most four entries; with two periods, slots 2 and 3 are sent as 0.
                int[] startHour = new int[4];
                int[] startMin = new int[4];
                int[] endHour = new int[4];
                int[] endMin = new int[4];
                int[] sensitivities = new int[4];

                for (int i = 0; i < detector.getSensitivities().size(); i++)
                {
                    startHour[i] = detector.getSensitivities().get(i).getStartHour();
                    startMin[i] = detector.getSensitivities().get(i).getStartMin();
                    endHour[i] = detector.getSensitivities().get(i).getEndHour();
                    endMin[i] = detector.getSensitivities().get(i).getEndMin();
                    sensitivities[i] = detector.getSensitivities().get(i).getSensitivity();
                }

                // Every field except enable is sent as stored in the detector, so the set resends
                // the whole configuration with only the flag changed.
                return mChannel.remoteSetMotionJni(enable, startHour, startMin, endHour, endMin, sensitivities,
                        detector.getTimeTable(), detector.getRecordChannels(), detector.getIsSendEmail(),
                        detector.getIsAudioWarning(), detector.getIsSendPush(), detector.getUsePIR());
            }

            // A send failure rebuilds the list from the cached state, which reverts the toggle.
            @Override public void onFail(BC_DEVICE_STATE_E deviceState, int rep)
            {
                refreshDataAndItems();
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, mSetMotionCallback);

    }

    private void setTrigger(final int index,final byte value)
    {
        // Progress is stopped in each delegate path, so it stays visible until the device answers.
        mBCNavigationBar.showProgress();
        final MDetector editMDetector = mChannel.getChannelRemoteManager().getMDDetector();
        if (editMDetector == null)
        {
            refreshDataAndItems();
            return;
        }

        mSetTriggerCallback = new ICallbackDelegate()
        {
            @Override public void successCallback(Object callbackObj, int ret)
            {
                mBCNavigationBar.stopProgress();
                // On success the cached record-channel array is patched in place, so later sends
                // from this page include the new value.
                byte[] recordChannels = mChannel.getChannelRemoteManager().getMDDetector().getRecordChannels();
                recordChannels[index] = value;
            }

            @Override public void failCallback(Object callbackObj, int ret)
            {
                mBCNavigationBar.stopProgress();
                refreshDataAndItems();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }

            @Override public void timeoutCallback(Object callbackObj, int ret)
            {
                mBCNavigationBar.stopProgress();
                refreshDataAndItems();
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }
        };

        mDevice.postAsync(new Device.DeviceCommand()
        {
            @Override public int sendCommand()
            {
                MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
                int[] startHour = new int[4];
                int[] startMin = new int[4];
                int[] endHour = new int[4];
                int[] endMin = new int[4];
                int[] sensitivities = new int[4];

                for (int i = 0; i < detector.getSensitivities().size(); i++)
                {
                    startHour[i] = detector.getSensitivities().get(i).getStartHour();
                    startMin[i] = detector.getSensitivities().get(i).getStartMin();
                    endHour[i] = detector.getSensitivities().get(i).getEndHour();
                    endMin[i] = detector.getSensitivities().get(i).getEndMin();
                    sensitivities[i] = detector.getSensitivities().get(i).getSensitivity();
                }
                // Sends a changed copy, so the cached array is untouched until success; for
                // example, with index 2 and value 1, the sent array has slot 2 set to 1 while the
                // cache keeps its old byte.
                byte[] recordChannels = detector.getRecordChannels().clone();
                recordChannels[index] = value;

                return mChannel.remoteSetMotionJni(detector.getIsEnable(), startHour, startMin, endHour, endMin, sensitivities,
                        detector.getTimeTable(), recordChannels, detector.getIsSendEmail(),
                        detector.getIsAudioWarning(), detector.getIsSendPush(), detector.getUsePIR());
            }

            @Override public void onFail(BC_DEVICE_STATE_E deviceState, int rep)
            {
                refreshDataAndItems();
                // Unlike the enable path, a failed trigger send also shows a failure toast after
                // the rebuild.
                Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, mSetTriggerCallback);

    }
}
