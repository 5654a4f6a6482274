package com.android.bc.sdkdata.remoteConfig.Network;

/**
 * The SIM module of a cellular device, shown on its information page.
 */
public class SimModuleInfo {
    private String mImei;
    private String mIccid;

    public SimModuleInfo(String imei, String iccid) {
        mImei = imei;
        mIccid = iccid;
    }

    public String getImei() {
        return mImei;
    }

    public String getIccid() {
        return mIccid;
    }
}
