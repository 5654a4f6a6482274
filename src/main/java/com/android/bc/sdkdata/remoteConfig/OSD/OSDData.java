/*
 * Holds one channel's on-screen text settings from the device; everything except the channel name
 * has a setter, so an edited copy can differ from what was read only in those fields. clone is
 * Object's shallow copy: booleans and ints are copied and the name String is shared, but it is
 * immutable and has no setter, so no edit reaches the original through it.
 */
package com.android.bc.sdkdata.remoteConfig.OSD;

/**
 * What a channel writes on its picture: its name and the date, each shown or not at a position,
 * with or without a text background, and the watermark.
 */
public class OSDData implements Cloneable {
    private String mChannelName;
    /**
     * Each display flag and its position are independent: turning a flag off leaves the stored
     * position unchanged.
     */
    private boolean mIsDisplayName;
    /**
     * Position codes are plain ints with no named values or range check here.
     */
    private int mNamePosition;
    private boolean mIsDisplayDate;
    private int mDatePosition;
    /**
     * One flag for the text background; this class has no separate flag for the name and the date.
     */
    private boolean mIsUseBackground;
    private boolean mIsWaterMask;

    public OSDData(String channelName, boolean isDisplayName, int namePosition, boolean isDisplayDate,
                   int datePosition, boolean isUseBackground, boolean isWaterMask) {
        mChannelName = channelName;
        mIsDisplayName = isDisplayName;
        mNamePosition = namePosition;
        mIsDisplayDate = isDisplayDate;
        mDatePosition = datePosition;
        mIsUseBackground = isUseBackground;
        mIsWaterMask = isWaterMask;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public boolean getIsDisplayName() {
        return mIsDisplayName;
    }

    public void setIsDisplayName(boolean isDisplayName) {
        mIsDisplayName = isDisplayName;
    }

    public int getNamePos() {
        return mNamePosition;
    }

    public void setNamePosition(int namePosition) {
        mNamePosition = namePosition;
    }

    public boolean getIsDisPlayDate() {
        return mIsDisplayDate;
    }

    public void setIsDisPlayDate(boolean isDisplayDate) {
        mIsDisplayDate = isDisplayDate;
    }

    public int getDatePosition() {
        return mDatePosition;
    }

    public void setDatePosition(int datePosition) {
        mDatePosition = datePosition;
    }

    public boolean isUseBackground() {
        return mIsUseBackground;
    }

    public void setIsUseBackground(boolean isUseBackground) {
        mIsUseBackground = isUseBackground;
    }

    public boolean isWaterMask() {
        return mIsWaterMask;
    }

    public void setIsWaterMask(boolean isWaterMask) {
        mIsWaterMask = isWaterMask;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
