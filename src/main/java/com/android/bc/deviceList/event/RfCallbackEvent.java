package com.android.bc.deviceList.event;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.AlarmDialog;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.devicemanager.Device;

/**
 * Sets a device's RF alarm from the alarm dialog's three-way toggle: 4 arms it at all hours, 5 arms
 * it by its schedule and 6 disarms it. The dialog closes once the device took the change. The list
 * item is rebuilt from the device afterwards, so it is not kept.
 */
public class RfCallbackEvent extends RfAlarmEvent {
    static final int RF_ALWAYS = 4;
    static final int RF_OFF = 6;

    private final int mWhich;
    private final AlarmDialog mDialog;

    public RfCallbackEvent(Device device, int which, AlarmDialog dialog, DeviceItem item) {
        super(device);
        mWhich = which;
        mDialog = dialog;
    }

    @Override
    public void onLoginSuccess() {
        setRfAlarm(0, RF_OFF != mWhich, RF_ALWAYS == mWhich);
    }

    @Override
    protected void onRfAlarmSet(boolean isEnable) {
        saveDeviceRfState(isEnable, BC_CMD_E.E_BC_CMD_GET_RFSENSOR, mDevice);
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
