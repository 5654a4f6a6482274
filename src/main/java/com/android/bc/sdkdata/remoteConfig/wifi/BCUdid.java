package com.android.bc.sdkdata.remoteConfig.wifi;

/**
 * One Wi-Fi network a device can see: its SSID, its signal level (0 strongest to 4 weakest) and
 * whether joining it needs a password.
 */
public class BCUdid {
    private String mUdid;
    private int mSignalMode;
    private boolean mIsSupportEncrypt;
    private boolean mIsUdidNoNeedPw;

    public BCUdid(String udid, int signalMode, boolean isSupportEncrypt, boolean isUdidNoNeedPw) {
        mUdid = udid;
        mSignalMode = signalMode;
        mIsSupportEncrypt = isSupportEncrypt;
        mIsUdidNoNeedPw = isUdidNoNeedPw;
    }

    public String getUdid() {
        return mUdid;
    }

    public int getSignalMode() {
        return mSignalMode;
    }

    public boolean isSupportEncrypt() {
        return mIsSupportEncrypt;
    }

    public boolean isUdidNoNeedPw() {
        return mIsUdidNoNeedPw;
    }
}
