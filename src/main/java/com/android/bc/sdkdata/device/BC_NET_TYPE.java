package com.android.bc.sdkdata.device;

/**
 * Network the phone is on; the value is what JniAPI.nativeSetNetworkType takes.
 */
public enum BC_NET_TYPE {
    BCSDK_NET_TYPE_NONE(0),
    BCSDK_NET_TYPE_WIFI(1),
    BCSDK_NET_TYPE_ETHER(2),
    BCSDK_NET_TYPE_3G4G(3);

    private final int mValue;

    BC_NET_TYPE(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
