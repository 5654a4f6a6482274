package com.android.bc.sdkdata.remoteConfig.firmwareUpgrade;

/**
 * Bytes of a firmware file sent to the device so far, out of its total size.
 */
public class FirmwareUpgradeProgress {
    public long currentSize;
    public long totalSize;
}
