package com.android.bc.CloudStorage.bean;

/**
 * A device that has videos in the cloud.
 */
public class HasVideoDeviceItemBean {
    public String uid;
}
