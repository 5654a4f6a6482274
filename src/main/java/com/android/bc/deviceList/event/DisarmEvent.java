package com.android.bc.deviceList.event;

import com.android.bc.component.AlarmDialog;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.devicemanager.Device;

/**
 * Disarms a device's RF alarm from the alarm dialog's disarm button.
 */
public class DisarmEvent extends RfCallbackEvent {
    public DisarmEvent(Device device, AlarmDialog dialog, DeviceItem item) {
        super(device, RF_OFF, dialog, item);
    }
}
