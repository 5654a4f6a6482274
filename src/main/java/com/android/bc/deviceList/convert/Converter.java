package com.android.bc.deviceList.convert;

import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;

/**
 * Turns a device, with its channels, into the item that shows it in the device list.
 */
public interface Converter {
    Viewable convertDevice(Device device);
}
