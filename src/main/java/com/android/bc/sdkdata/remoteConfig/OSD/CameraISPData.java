/*
 * Carries one channel's image settings as read from the device. The constructor fixes brightness,
 * contrast, saturation, hue and sharpness, while anti-flicker, mirror and flip keep setters and
 * the advanced public fields are assigned directly. clone is Object's field-by-field copy, and
 * since every field is a primitive, the copy and the original change independently.
 */
package com.android.bc.sdkdata.remoteConfig.OSD;

/**
 * Image settings (ISP) of a channel. The basic values go through getters and setters; the advanced
 * ones are plain fields the display page edits in place before sending the whole block. Cur values
 * are the chosen range or value, Def values the bounds it may move within.
 */
public class CameraISPData implements Cloneable {
    private int mBrightness;
    private int mContrast;
    private int mSaturation;
    private int mHue;
    private int mSharpen;
    private int mAntiFlick;
    /**
     * Set only by the constructor.
     */
    private boolean mIsSupportAdvanced;
    private boolean mIsMirror;
    private boolean mIsFlip;

    /**
     * These mode fields are raw ints; this class gives them no named values and checks no range.
     */
    public int eExpType;
    public int eScencMode;
    public int eDayNightMode;
    public int eBLCType;
    public int eNR3D;
    public int lSupportNR3D;

    /**
     * Gain and shutter each come as two ranges, Cur inside Def; the fields accept any value, so a
     * page moving CurMin or CurMax has to keep it between DefMin and DefMax itself.
     */
    public long gainCtlCurMin;
    public long gainCtlCurMax;
    public long gainCtlDefMin;
    public long gainCtlDefMax;
    public long shutterCtlCurMin;
    public long shutterCtlCurMax;
    public long shutterCtlDefMin;
    public long shutterCtlDefMax;
    /**
     * From here on each setting is a single value with its bounds, such as redGainCur lying
     * between redGainMin and redGainMax, rather than a range.
     */
    public long redGainMin;
    public long redGainCur;
    public long redGainMax;
    public long blueGainMin;
    public long blueGainCur;
    public long blueGainMax;
    public long BLCTargetMin;
    public long BLCTargetCur;
    public long BLCTargetMax;
    public long DRCTargetMin;
    public long DRCTargetCur;
    public long DRCTargetMax;

    public CameraISPData(int brightness, int contrast, int saturation, int hue, int sharpen,
                         int antiFlick, boolean isSupportAdvanced, boolean isMirror, boolean isFlip) {
        mBrightness = brightness;
        mContrast = contrast;
        mSaturation = saturation;
        mHue = hue;
        mSharpen = sharpen;
        mAntiFlick = antiFlick;
        mIsSupportAdvanced = isSupportAdvanced;
        mIsMirror = isMirror;
        mIsFlip = isFlip;
    }

    public int getBrightness() {
        return mBrightness;
    }

    public int getContrast() {
        return mContrast;
    }

    public int getSaturation() {
        return mSaturation;
    }

    public int getHue() {
        return mHue;
    }

    public int getSharpen() {
        return mSharpen;
    }

    public int getAntiFlick() {
        return mAntiFlick;
    }

    public void setAntiFlick(int antiFlick) {
        mAntiFlick = antiFlick;
    }

    public boolean isSupportAdvanced() {
        return mIsSupportAdvanced;
    }

    public boolean isMirror() {
        return mIsMirror;
    }

    public void setIsMirror(boolean isMirror) {
        mIsMirror = isMirror;
    }

    public boolean isFlip() {
        return mIsFlip;
    }

    public void setIsFlip(boolean isFlip) {
        mIsFlip = isFlip;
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
