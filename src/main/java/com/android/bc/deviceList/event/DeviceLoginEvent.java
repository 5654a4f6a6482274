package com.android.bc.deviceList.event;

/**
 * What the device list does on a device once the operation processor has tried to log in to it.
 */
public interface DeviceLoginEvent {
    void onLoginSuccess();

    void onLoginFail();
}
