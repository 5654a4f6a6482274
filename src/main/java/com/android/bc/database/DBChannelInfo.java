package com.android.bc.database;

/**
 * What the app keeps of one channel across restarts, keyed by its device's row id and its
 * channel number.
 */
public class DBChannelInfo {

    private int mDeviceId = -1;
    private int mChannelId;
    private String mChannelName = "";
    /** 1 when the channel is among those the preview opens, else 0. */
    private int mIsSelected;
    private boolean mIsBaseChannelPIROpen;
    private boolean mSupportDayNightType;

    public int getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public void setChannelId(int channelId) {
        mChannelId = channelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }

    public int getIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(int isSelected) {
        mIsSelected = isSelected;
    }

    public boolean getIsBaseChannelPIROpen() {
        return mIsBaseChannelPIROpen;
    }

    public void setIsBaseChannelPIROpen(boolean isOpen) {
        mIsBaseChannelPIROpen = isOpen;
    }

    public boolean getSupportDayNightType() {
        return mSupportDayNightType;
    }

    public void setSupportDayNightType(boolean isSupport) {
        mSupportDayNightType = isSupport;
    }

}
