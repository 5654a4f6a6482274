package com.android.bc.devicemanager;

/**
 * Hears of a device's changes, on the main thread (Device.addObserver).
 */
public abstract class DeviceObserver {

    /**
     * The device's abilities arrived, at its first login.
     */
    public abstract void deviceAbilityChanged(Device device);

    public abstract void deviceLoginStateChanged(Device device);

    public abstract void deviceCameraStateChanged(Device device);
}
