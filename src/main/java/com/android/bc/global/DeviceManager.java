package com.android.bc.global;

public class DeviceManager {
}
