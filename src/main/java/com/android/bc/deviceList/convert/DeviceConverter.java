package com.android.bc.deviceList.convert;

import android.text.TextUtils;

import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.List;

/**
 * Builds a DeviceItem for a device with several cameras: the header from the device, then one item
 * per camera, the RF alarm and anything else from the kind of device.
 */
public abstract class DeviceConverter implements Converter {

    @Override
    public Viewable convertDevice(Device device) {
        String title = TextUtils.isEmpty(device.getDeviceName())
                ? Device.getDefaultDeviceName() : device.getDeviceName();
        DeviceItem item = new DeviceItem(configIcon(device), title, getSubtitle(device));
        item.cameras = configCameras(device);
        item.alarmType = configAlarmType(device);
        item.rfStatus = configRFStatus(device);
        configOthers(item, device);
        return item;
    }

    /**
     * An open device shows no state line; any other state is named. A missing state counts as
     * closed.
     */
    private String getSubtitle(Device device) {
        BC_DEVICE_STATE_E state = device.getDeviceState();
        if (state == null) {
            state = BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
        }
        if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            return null;
        }
        return state.getStateString();
    }

    public abstract int configIcon(Device device);

    abstract List<Viewable> configCameras(Device device);

    /**
     * 0 means the device has no RF alarm.
     */
    abstract int configAlarmType(Device device);

    protected abstract int configRFStatus(Device device);

    /**
     * Hook for what only one kind of device shows; nothing by default.
     */
    protected void configOthers(DeviceItem item, Device device) {

    }
}
