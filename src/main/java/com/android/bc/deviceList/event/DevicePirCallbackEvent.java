package com.android.bc.deviceList.event;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.devicemanager.Device;

/**
 * Turns a battery camera's PIR alarm to the other state than its list item shows.
 */
public class DevicePirCallbackEvent extends RfAlarmEvent {
    private final IPCItem mItem;
    private final DeviceListFragment mFragment;

    public DevicePirCallbackEvent(Device device, IPCItem item, DeviceListFragment fragment) {
        super(device);
        mItem = item;
        mFragment = fragment;
    }

    @Override
    public void onLoginSuccess() {
        setRfAlarm(0, IPCItem.PIR_DISPLAY_CLOSE == mItem.pirStatus, false);
    }

    @Override
    protected void onRfAlarmSet(boolean isEnable) {
        saveDeviceRfState(isEnable, BC_CMD_E.E_BC_CMD_GET_RF_CFG, mDevice);
    }

    /**
     * A failure is told only while the list is on screen.
     */
    @Override
    protected void onRfAlarmSetFailed() {
        if (mFragment.getIsVisible()) {
            super.onRfAlarmSetFailed();
        }
    }
}
