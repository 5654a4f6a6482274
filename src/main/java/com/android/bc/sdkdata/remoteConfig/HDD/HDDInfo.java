package com.android.bc.sdkdata.remoteConfig.HDD;

/**
 * One disk (HDD or SD card) of a device. Capacity and free space are in GB. The selection flag is
 * the settings page's own mark for the disks to format.
 */
public class HDDInfo implements Cloneable {
    private int mNumber;
    private int mStorageType;
    private String mLabel;
    private float mCapacity;
    private float mFreeSpace;
    private boolean mIsFormat;
    private boolean mIsMount;
    private boolean mIsSel;

    public HDDInfo(int number, int storageType, String label, float capacity, float freeSpace,
                   boolean isFormat, boolean isMount) {
        mNumber = number;
        mStorageType = storageType;
        mLabel = label;
        mCapacity = capacity;
        mFreeSpace = freeSpace;
        mIsFormat = isFormat;
        mIsMount = isMount;
    }

    public int getINumber() {
        return mNumber;
    }

    public int getStorageType() {
        return mStorageType;
    }

    public String getHDDLabel() {
        return mLabel;
    }

    public float getHDDCapacity() {
        return mCapacity;
    }

    public float getHDDFreeSpace() {
        return mFreeSpace;
    }

    public void setHDDFormat(boolean isFormat) {
        mIsFormat = isFormat;
    }

    public void setHDDMount(boolean isMount) {
        mIsMount = isMount;
    }

    /**
     * A disk that is not formatted, or that the device could not mount, has to be formatted before
     * it records.
     */
    public boolean getIsShouldFormat() {
        return !mIsFormat || !mIsMount;
    }

    public boolean getIsSel() {
        return mIsSel;
    }

    public void setIsSel(boolean isSel) {
        mIsSel = isSel;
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
