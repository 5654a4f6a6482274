package com.android.bc.sdkdata.remoteConfig.Base;

/**
 * One camera entry of a base station's bind list. A status of 1 means the camera is bound.
 */
public class BaseBindInfo {
    private String cUID;
    private int iBindStatus;

    public BaseBindInfo(String uid, int bindStatus) {
        cUID = uid;
        iBindStatus = bindStatus;
    }

    public String getcUID() {
        return cUID;
    }

    public int getiBindStatus() {
        return iBindStatus;
    }
}
