/*
 * Holds the settings of a single device as plain objects, each set and read through a field or a
 * getter/setter pair with no checking, so a reader gets whatever the last setter stored. Two
 * static helpers turn durations into display text by joining a number with a localized unit word
 * fetched through Utility.getResString. Nothing here is synchronized, so callers on different
 * threads share these references without locking.
 */
package com.android.bc.devicemanager;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.sdkdata.remoteConfig.record.Record;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

/**
 * The settings last read from one device (or confirmed by a set); null until read.
 */
public class DeviceRemoteManager {
    /**
     * Public and set directly, unlike the private settings below; it stays null until some caller
     * assigns it.
     */
    public CloudConfigInfo cloudConfigInfo;
    public SimModuleInfo simModuleInfo;
    private EmailInfo mEmailInfo;
    private Record mRecord;
    private BCSYSGeneral mSysGeneral;
    private SystemInfo mSystemInfo;
    private BCWifiInfo mWifiInfo;
    private BCWifiSignalInfo mBCWifiSignalInfo;
    private NetworkStateInfo mNetworkStateInfo;

    /**
     * What the device uploads to the cloud: the streams it can upload, those chosen, and whether
     * it uploads by itself.
     */
    public static class CloudConfigInfo {
        /**
         * Both lists start empty rather than null, so a loop over them runs zero times before the
         * device has reported.
         */
        public int[] streamAbilityList = new int[0];
        public int[] selectedStreamList = new int[0];
        public boolean isAutoUpload;
    }

    /**
     * The device's Wi-Fi signal, 0 to 100.
     */
    public static class BCWifiSignalInfo {
        /**
         * Final, so a new reading means a new object passed to setBCWifiSignalInfo.
         */
        private final int mSignal;

        public BCWifiSignalInfo(int signal) {
            mSignal = signal;
        }

        public int getSignal() {
            return mSignal;
        }
    }

    /**
     * A record clip length, given in minutes.
     */
    public static String getRecordDurString(Integer minutes) {
        return minutes + " " + Utility.getResString(R.string.common_time_minute);
    }

    /**
     * An email interval, given in seconds: below a minute in seconds, else in minutes.
     */
    public static String getEmailIntervalString(int seconds) {
        // Values under 60 keep their unit, so 45 gives 45 and the second word; 60 and above are
        // divided as integers, so 150 gives 2 and the minute word, dropping the remaining 30
        // seconds.
        return seconds < 60 ? seconds + " " + Utility.getResString(R.string.common_time_second)
                : seconds / 60 + " " + Utility.getResString(R.string.common_time_minute);
    }

    public EmailInfo getEmailInfo() {
        return mEmailInfo;
    }

    /**
     * Keeps the caller's object itself, so later changes to it show through getEmailInfo; passing
     * null marks the setting as unread again.
     */
    public void setEmailInfo(EmailInfo info) {
        mEmailInfo = info;
    }

    public Record getRecord() {
        return mRecord;
    }

    public void setRecord(Record record) {
        mRecord = record;
    }

    public BCSYSGeneral getSysGeneral() {
        return mSysGeneral;
    }

    public void setSysGeneral(BCSYSGeneral general) {
        mSysGeneral = general;
    }

    public SystemInfo getSystemInfo() {
        return mSystemInfo;
    }

    public void setSystemInfo(SystemInfo info) {
        mSystemInfo = info;
    }

    public BCWifiInfo getWifiInfo() {
        return mWifiInfo;
    }

    public void setWifiInfo(BCWifiInfo info) {
        mWifiInfo = info;
    }

    public BCWifiSignalInfo getBCWifiSignalInfo() {
        return mBCWifiSignalInfo;
    }

    public void setBCWifiSignalInfo(BCWifiSignalInfo info) {
        mBCWifiSignalInfo = info;
    }

    public NetworkStateInfo getNetworkStateInfo() {
        return mNetworkStateInfo;
    }

    public void setNetworkStateInfo(NetworkStateInfo info) {
        mNetworkStateInfo = info;
    }
}
