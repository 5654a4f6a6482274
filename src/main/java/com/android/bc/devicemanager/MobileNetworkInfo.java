package com.android.bc.devicemanager;

public class MobileNetworkInfo {
}
