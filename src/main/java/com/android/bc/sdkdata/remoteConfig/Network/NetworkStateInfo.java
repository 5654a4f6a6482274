package com.android.bc.sdkdata.remoteConfig.Network;

/**
 * The network state of a device, shown on its information page.
 */
public class NetworkStateInfo {
    private String mIp;
    private String mMac;

    public NetworkStateInfo(String ip, String mac) {
        mIp = ip;
        mMac = mac;
    }

    public String getIp() {
        return mIp;
    }

    public String getMac() {
        return mMac;
    }
}
