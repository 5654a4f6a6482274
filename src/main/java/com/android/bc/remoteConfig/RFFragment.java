/*
 * Shows a device's RF alarm settings and turns the RF alarm on or off. On entering the page,
 * getRFData runs a get request on the device's own queue and registers a callback that, on
 * success, copies the detector into the edit device, sets mIsUiOn and redraws the items. The
 * toggle sets mIsUiOn at once so the switch shows the new state, then setRfInfo sends a set
 * request that repeats every other field of the stored detector with only the enable flag
 * replaced. On success the stored detector and the database copy are updated; on any failure
 * showFailed resets mIsUiOn from the stored detector, so the switch shows the device's actual
 * state again.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.OutputSchedule.PirNewScheduleFragment;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;

public class RFFragment extends BaseRemoteLoadFragment {

    private static final String TAG = "RFFragment";

    private RemoteToggleView mEnableRFItem;
    private RemoteSubItemView mScheduleItem;
    private RemoteSubItemView mSensitivityValueItem;

    /**
     * State the toggle shows. It can run ahead of the stored detector while a save is pending and
     * is reset from the detector on failure or denied permission.
     */
    private boolean mIsUiOn;
    private ICallbackDelegate mRfGetCallback;
    private BaseSaveCallback mSetRfCallback;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_rf_fragment_layout;
    }

    @Override
    protected void findContainerChildViews() {
        mEnableRFItem = getView().findViewById(R.id.enable_rf_item);
        mScheduleItem = getView().findViewById(R.id.rf_schedule_item);
        mSensitivityValueItem = getView().findViewById(R.id.sensitivity_value_item);
        // The toggle saves as soon as it is clicked, so the page has no separate save step.
        mBCNavigationBar.hideSaveButton();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_alarm_section_rf_settings_item_label;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // RF id 0 is always requested, so this page only works with the first detector.
        getRFData(0);
    }

    @Override
    protected void refreshDataAndItems() {
        // Redraws can come from device callbacks, so this returns early when the fragment is no
        // longer attached to an activity.
        if (!isAdded()) {
            return;
        }
        if (null == mSelGlobalDevice) {
            Log.e(TAG, "(refreshDataAndItems) --- null == mSelGlobalDevice");
            return;
        }
        RFDetector rfDetector = mSelGlobalDevice.getRFDetector();

        // When the SDK reports more than one RF, none of the three items is touched, so they keep
        // whatever state the layout gives them.
        if (mSelGlobalDevice.getRfNumbersFromSDK() <= 1) {
            // show and refresh enable item
            mEnableRFItem.setVisibility(View.VISIBLE);
            mEnableRFItem.setData(R.string.common_enable, mIsUiOn, true);

            boolean isSupportEmailTask = mSelGlobalDevice.isSupportEmailTask();
            // show and refresh other items only when device doesn't support email task and Rf switch is on
            if (isSupportEmailTask || !mIsUiOn) {
                mScheduleItem.setVisibility(View.GONE);
                mSensitivityValueItem.setVisibility(View.GONE);
            } else {
                // show and refresh schedule item
                mScheduleItem.setData(R.string.common_schedule_page_title, "", true);
                mScheduleItem.setVisibility(View.VISIBLE);

                if (rfDetector.isSupportSensitivity()) {
                    //show and refresh sensitivity value item
                    mSensitivityValueItem.setVisibility(View.VISIBLE);
                    mSensitivityValueItem.setData(
                            R.string.device_pir_settings_sensitivity_settings_item,
                            "",
                            true);
                } else {
                    mSensitivityValueItem.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public String getModuleName() {
        return "REMOTE_CONFIG";
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Both callbacks are keyed by the device, so none can fire into this fragment after it is
        // destroyed.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mRfGetCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetRfCallback);
    }

    private void getRFData(final int rfID) {
        // Load mode 0 is set before the request; the callbacks below move it to 1 on success or to
        // -1 on failure or timeout.
        setLoadMode(0);
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_RF_CFG;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // The request runs only if the device opens. Otherwise no callback is registered
                // and the load mode stays as set.
                if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                    int ret = mSelGlobalDevice.remoteGetRfAlarmCfgJni(rfID);
                    // When the call fails without a callback, no response will arrive, so the page
                    // goes straight to the failed load mode.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        setLoadMode(-1);
                    } else {
                        // The delegate is made once and reused on reloads, so the same object can
                        // later be removed in removeCallbacksOnDestroy.
                        if (mRfGetCallback == null) {
                            mRfGetCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object o, int i) {
                                    // The edit device gets a clone of the detector, not the
                                    // device's own instance.
                                    RFDetector updateData = (RFDetector) mSelGlobalDevice.getRFDetector().clone();
                                    mEditDevice.setRFDetector(updateData);
                                    mIsUiOn = updateData.getIsEnable();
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
                        UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mRfGetCallback);
                    }
                }
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        mEnableRFItem.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                // Set before the request so a redraw shows the new switch position. setRfInfo or
                // showFailed puts it back if the save cannot go through.
                mIsUiOn = isToggleOnAfterClick;
                reportEvent(isToggleOnAfterClick
                        ? "remoteAlarmEnable"
                        : "remoteAlarmDisable");
                setRfInfo(isToggleOnAfterClick);
            }
        });

        mScheduleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteAlarmSchedule");
                PirNewScheduleFragment rfFragment = new PirNewScheduleFragment();
                goToSubFragment(rfFragment);
            }
        });

        mSensitivityValueItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteAlarmSensitivity");
                // RF version 4 opens the page that adjusts a sensitivity value; every other
                // version opens the page that picks a sensitivity mode.
                if (mSelGlobalDevice.getRfVersion() == 4){
                    PirSensitivityValueAdjustFragment fragment = new PirSensitivityValueAdjustFragment();
                    goToSubFragment(fragment);
                } else {
                    goToSubFragment(new PirSensitivityModeFragment());
                }
            }
        });
    }

    public void setRfInfo(final boolean isOn) {
        if (null == mSelGlobalDevice) {
            Log.e(TAG, " null == mSelGlobalDevice");
            return;
        }
        // Without admin rights nothing is sent. mIsUiOn is reset from the stored detector and the
        // items are redrawn, which turns the toggle back.
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            BCToast.showToast(
                    getContext(), R.string.common_no_admin_permission_message);
            mIsUiOn = mSelGlobalDevice.getRFDetector().getIsEnable();
            refreshDataAndItems();
            return;
        }

        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_SET_RF_CFG;
        setNavProgress(true);
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // The check runs on the device's thread, so the redraw is posted to the UI thread.
                if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                    mIsUiOn = getGlobalSelDevice().getRFDetector().getIsEnable();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshDataAndItems();
                        }
                    });
                    return;
                }

                // The set call takes the whole configuration. Every field comes from the stored
                // detector except the enable flag, so only that setting changes.
                RFDetector tempRfDetector = mSelGlobalDevice.getRFDetector();

                int ret = mSelGlobalDevice.remoteSetRfAlarmCfgJni(
                        tempRfDetector.isCopyTo()
                        , tempRfDetector.getRfId()
                        , isOn
                        , tempRfDetector.getInvalid()
                        , tempRfDetector.getIsAudioWarning()
                        , tempRfDetector.getIsSendPush()
                        , tempRfDetector.getIsSendEmail()
                        , tempRfDetector.getIsRecord()
                        , tempRfDetector.getTimeTable()
                        , tempRfDetector.getSensitivityMode()
                        , tempRfDetector.getSensitivityValue()
                        ,tempRfDetector.isReduceFalseAlarm());
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    showFailed();
                } else {
                    // Any earlier save callback is removed first, so only the newest request's
                    // callback stays registered.
                    if(mSetRfCallback!=null){
                        UIHandler.getInstance().removeCallback(mSelGlobalDevice,mSetRfCallback);
                    }
                    mSetRfCallback = new BaseSaveCallback() {
                        @Override
                        public void successCallback(Object o, int i) {
                            // The stored detector and the database record change only once the
                            // device confirms. Until then, a failure can still restore mIsUiOn
                            // from the old value.
                            mSelGlobalDevice.getRFDetector().setIsEnable(isOn);
                            mSelGlobalDevice.getDBDeviceInfo().setIsRfAlarmOpen(isOn);
                            GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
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
                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mSetRfCallback);
                }
            }
        });
    }

    @Override
    protected void showFailed() {
        // The stored detector still holds the last confirmed state, so this undoes the toggle. The
        // redraw is posted because the caller may be on the device's thread.
        mIsUiOn = getGlobalSelDevice().getRFDetector().getIsEnable();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDataAndItems();
            }
        });
        super.showFailed();
    }
}
