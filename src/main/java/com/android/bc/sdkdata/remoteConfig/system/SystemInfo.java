package com.android.bc.sdkdata.remoteConfig.system;

/**
 * A device's system information. The firmware version is cleared before an upgrade so that the
 * next read shows the new one.
 */
public class SystemInfo {
    private String mFwVer;

    public SystemInfo(String fwVer) {
        mFwVer = fwVer;
    }

    public String getFwVer() {
        return mFwVer;
    }

    public void setFwVer(String fwVer) {
        mFwVer = fwVer;
    }
}
