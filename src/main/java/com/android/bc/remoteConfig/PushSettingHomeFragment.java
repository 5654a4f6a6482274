/*
 * Shows the push notification page for the selected device and channel: a toggle for
 * motion-detection push and an entry to the push schedule page, each shown only when the device's
 * abilities allow it. On entry, callGetDataOnEnterPage draws from cached motion data first. When
 * the toggle applies, it then fetches the channel's motion settings and redraws on success, using
 * setLoadMode to switch between the loading, content and failure modes. Toggling sends a cloned
 * motion detector with the new push flag and writes that flag into the cached detector only on
 * success; on failure the page is redrawn from the cache, which puts the toggle back. The two
 * callback fields let earlier requests be unregistered here and when the page is destroyed.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.OutputSchedule.PushNewScheduleFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

/**
 * Fragment for push setting in notification section page.
 */
public class PushSettingHomeFragment extends TempBaseLoadingFragment {
    // Field definition.
    private RemoteToggleView remoteToggleView;
    private RemoteSubItemView remoteSubItemView;
    /**
     * Callback of the latest set-motion request; it is recreated on each toggle click after the
     * previous one is removed.
     */
    private ICallbackDelegate mSetMdCallback;
    /**
     * Created on the first entry and reused for every later get-motion request.
     */
    private ICallbackDelegate mGetMdCallback;
    private static final String TAG = "PushSettingHomeFragment";

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.push_settting_home_page;
    }

    /**
     * Returning true asks the base class to keep the content container hidden at first.
     */
    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        // Find views.
        remoteSubItemView = (RemoteSubItemView) getView().findViewById(R.id.push_schedule_entry);
        // The schedule entry has a fixed title and an empty value text.
        remoteSubItemView.setData(R.string.common_schedule_page_title, "", true);
        remoteToggleView = (RemoteToggleView) getView().findViewById(R.id.push_toggle);
    }

    /**
     * Runs the base listener setup first, then attaches this page's schedule and toggle handlers.
     */
    protected void setListener() {
        super.setListener();

        remoteSubItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportEvent("remotePushSchedule");
                goToSubFragment(new PushNewScheduleFragment());
            }
        });

        remoteToggleView.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                reportEvent(isToggleOnAfterClick? "remotePushDeviceEnable" : "remotePushDeviceDisable");
                setMdPush(isToggleOnAfterClick);
            }
        });
    }

    private void setMdPush(final boolean isToggleOn) {
        final Device selDevice = getGlobalSelDevice();
        final Channel selChannel = getGlobalSelChannel();
        if (selDevice == null || selChannel == null) {
            Log.e(this.getClass().getName(), "(refreshDataAndItems) --- is null");
            return;
        }

        // The toggle shows loading until the success path or one of the failure paths clears it.
        remoteToggleView.setIsLoading(true);

        // Removes the previous callback.
        if (mSetMdCallback != null) {
            UIHandler.getInstance().removeCallback(selChannel, mSetMdCallback);
        }

        mSetMdCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int param) {
                remoteToggleView.setIsLoading(false);
                // Only now is the cached detector updated, so it matches what the device accepted.
                selChannel.getChannelRemoteManager().getMDDetector().setIsSendPush(isToggleOn);
            }

            @Override
            public void failCallback(Object callbackObj, int param) {
                onSetFailed();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int param) {
                onSetFailed();
            }
        };

        selDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The change is applied to a clone so the cached detector keeps the old value
                // until the device confirms; onSetFailed relies on this to restore the toggle.
                MDetector newMdDetector = (MDetector) selChannel.getChannelRemoteManager().getMDDetector().clone();
                newMdDetector.setIsSendPush(isToggleOn);
                return selChannel.remoteSetMotionJni(newMdDetector);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errorState, int errorCode) {
                onSetFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, selChannel, mSetMdCallback);
    }

    private void onSetFailed() {
        // Redrawing from the unchanged cache puts the toggle back to its state before the click.
        refreshDataAndItems();
        remoteToggleView.setIsLoading(false);
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_notification_section_push_item_label;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        final Device selDevice = getGlobalSelDevice();
        final Channel selChannel = getGlobalSelChannel();
        if (selDevice == null || selChannel == null) {
            Log.e(this.getClass().getName(), "(refreshDataAndItems) --- is null");
            return;
        }
        // Draws from whatever motion data is already cached while the request runs.
        refreshDataAndItems();
        boolean isShowMdPushToggle = getIsShowMdPushToggle(selDevice, selChannel);
        // When the toggle does not apply, no request is sent and the page goes straight to load
        // mode 1, the same mode used after a successful fetch.
        if (!isShowMdPushToggle) {
            setLoadMode(1);
            return;
        }

        // Mode 0 is set while the get-motion request is outstanding; success switches to 1 and
        // every failure path to -1.
        setLoadMode(0);

        if (mGetMdCallback == null) {
            mGetMdCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int param) {
                    setLoadMode(1);
                    refreshDataAndItems();
                }

                @Override
                public void failCallback(Object callbackObj, int param) {
                    onGetFailed();
                }

                @Override
                public void timeoutCallback(Object callbackObj, int param) {
                    onGetFailed();
                }
            };
        }

        // A device-layer failure (onFail), a failure callback and a timeout all end in
        // onGetFailed.
        selDevice.postAsync(new Device.DeviceCommand() {

            @Override
            public int sendCommand() {
                return selChannel.remoteGetMotionJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E bcDeviceStateE, int errorCode) {
                onGetFailed();
            }
        }, BC_CMD_E.E_BC_CMD_GET_MOTION, selChannel, mGetMdCallback);
    }

    private void onGetFailed() {
        setLoadMode(-1);
    }

    @Override
    protected void refreshDataAndItems() {
        final Device selDevice = getGlobalSelDevice();
        final Channel selChannel = getGlobalSelChannel();
        if (selDevice == null || selChannel == null) {
            Log.e(this.getClass().getName(), "(refreshDataAndItems) --- is null");
            return;
        }
        // Without a remote manager or motion detector the method returns before touching
        // visibility, so both items keep their previous state.
        if (selChannel.getChannelRemoteManager() == null){
            return;
        }
        if (selChannel.getChannelRemoteManager().getMDDetector() == null) {
            return;
        }
        // The toggle value is set only when the toggle is shown; each item's visibility is then
        // set from its own ability check.
        boolean isShowMdPushToggle = getIsShowMdPushToggle(selDevice, selChannel);
        if (isShowMdPushToggle) {
            remoteToggleView.setData(R.string.common_enable, selChannel.getChannelRemoteManager().getMDDetector().getIsSendPush(), true);
        }
        remoteToggleView.setVisibility(isShowMdPushToggle ? View.VISIBLE : View.GONE);
        remoteSubItemView.setVisibility(getIsShowPushSchedule(selDevice) ? View.VISIBLE : View.GONE);
    }

    /**
     * Decides from device and channel abilities alone, so it is static and usable without a
     * fragment; every null or unsupported case yields false.
     */
    public static boolean getIsShowMdPushToggle(Device selDevice, Channel selCamera) {
        if (selDevice == null || selCamera == null) {
            Log.e(TAG, "(refreshDataAndItems) --- is null");
            return false;
        }
        boolean isSupportMd = selCamera.getIsSupportMotion();
        if (!isSupportMd) {
            return false;
        }

        // Devices supporting email tasks don't show this toggle.
        if (selDevice.isSupportEmailTask()) {
            // Devices that support email tasks hide the toggle regardless of motion support.
            return false;
        }

        if (selDevice.getDeviceAbilityInfo() == null) {
            return false;
        }

        // The alarm type is derived from the push-alarm ability and the RF and push support flags;
        // only types 1 and 2 show the toggle, so type 0 or 3 hides it.
        int alarmType = Utility.getDeviceAlarmType(selDevice.getDeviceAbilityInfo().getPushAlarm(),
                selDevice.getIsSupportRf(), selDevice.getIsSupportPush());
        return alarmType != 0
                && (1 == alarmType
                        || 2 == alarmType);
    }

    public static boolean getIsShowPushSchedule(Device selDevice) {
        if (selDevice == null) {
            Log.e(TAG, "(getIsShowPushSchedule) --- selDevice is null");
            return false;
        }
        // The schedule entry appears only for IPC devices that support push tasks.
        return selDevice.isSupportPushTask() && selDevice.getIsIPCDevice();
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Both callbacks are removed against the channel that is selected globally at destroy
        // time; either field may still be null if its request was never made.
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mSetMdCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mGetMdCallback);
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        // No custom position parameters are supplied for the loading view.
        return null;
    }
}
