package com.android.bc.devicemanager;

public class Device {
    public interface DeviceCommand {}
    public interface OpenResultCallback {}
}
