package com.android.bc.devicemanager;

public interface DeviceObserver {
}
