package com.android.bc.CloudStorage.bean;

/**
 * A link to a video file and how long it stays valid, in ms.
 */
public class DownloadUrlBean {
    public String url;
    public long ttl;
}
