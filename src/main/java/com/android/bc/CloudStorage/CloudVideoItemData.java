package com.android.bc.CloudStorage;

/**
 * What one cell of the cloud video grid shows; built from a CloudVideoInfo and the name of its
 * device.
 */
public class CloudVideoItemData {
    public String fileName;
    public String coverUrl;
    /**
     * Bytes.
     */
    public long size;
    public String deviceName;
    /**
     * Ms since the epoch.
     */
    public long expiredAt;

    public CloudVideoItemData(String fileName, String coverUrl, long size, String deviceName, long expiredAt) {
        this.fileName = fileName;
        this.coverUrl = coverUrl;
        this.size = size;
        this.deviceName = deviceName;
        this.expiredAt = expiredAt;
    }
}
