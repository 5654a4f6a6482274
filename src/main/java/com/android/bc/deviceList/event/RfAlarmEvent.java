package com.android.bc.deviceList.event;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.util.Utility;

import java.util.Arrays;

/**
 * Turns an RF (PIR) alarm of a logged-in device on or off. The alarm config is read first so that
 * only the enable flag (and, for an alarm armed at all hours, the schedule) changes when it is
 * written back. Subclasses store the new state and make the list redraw.
 */
abstract class RfAlarmEvent implements DeviceLoginEvent {
    private static final int HOUR_ARMED = 1;

    protected final Device mDevice;

    RfAlarmEvent(Device device) {
        mDevice = device;
    }

    /**
     * Called on the UI thread once the device took the new setting.
     */
    protected abstract void onRfAlarmSet(boolean isEnable);

    protected void onRfAlarmSetFailed() {
        Utility.showToast(R.string.common_operate_failed);
    }

    @Override
    public void onLoginFail() {
        // The alarm is left as it is; the processor keeps the operation for a retry.
    }

    protected void setRfAlarm(final int rfId, final boolean isEnable, final boolean isAlwaysArmed) {
        final ICallbackDelegate setCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                onRfAlarmSet(isEnable);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                onRfAlarmSetFailed();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                onRfAlarmSetFailed();
            }
        };

        ICallbackDelegate getCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                mDevice.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        RFDetector detector = mDevice.getRFDetector();
                        int[] timeTable = detector.getTimeTable().clone();
                        if (isAlwaysArmed) {
                            Arrays.fill(timeTable, HOUR_ARMED);
                        }
                        return mDevice.remoteSetRfAlarmCfgJni(detector.isCopyTo(), rfId, isEnable,
                                detector.getInvalid(), detector.getIsAudioWarning(), detector.getIsSendPush(),
                                detector.getIsSendEmail(), detector.getIsRecord(), timeTable,
                                detector.getSensitivityMode(), detector.getSensitivityValue(),
                                detector.isReduceFalseAlarm());
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                        onRfAlarmSetFailed();
                    }
                }, BC_CMD_E.E_BC_CMD_SET_RF_CFG, mDevice, setCallback);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                onRfAlarmSetFailed();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                onRfAlarmSetFailed();
            }
        };

        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteGetRfAlarmCfgJni(rfId);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                onRfAlarmSetFailed();
            }
        }, BC_CMD_E.E_BC_CMD_GET_RF_CFG, mDevice, getCallback);
    }

    /**
     * Stores the device's new alarm state and posts cmd as a fresh read for callbackObj, so every
     * listener of that read, the device list among them, redraws.
     */
    protected void saveDeviceRfState(boolean isEnable, BC_CMD_E cmd, Object callbackObj) {
        if (null != mDevice.getRFDetector()) {
            mDevice.getRFDetector().setIsEnable(isEnable);
        }
        mDevice.getDBDeviceInfo().setIsRfAlarmOpen(isEnable);
        GlobalAppManager.getInstance().updateDeviceInDB(mDevice);
        UIHandler.getInstance().postMessage(callbackObj, cmd.getValue(), 0);
    }
}
