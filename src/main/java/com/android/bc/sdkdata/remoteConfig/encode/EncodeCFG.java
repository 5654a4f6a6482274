/*
 * Holds one stream's encoding values as plain primitives. Only the frame rate and bit rate can
 * change after construction; audio and resolution stay as built.
 */
package com.android.bc.sdkdata.remoteConfig.encode;

/**
 * Encoding of one stream: resolution id, frame rate, bit rate (kbps) and whether audio is recorded.
 */
public class EncodeCFG implements Cloneable {
    private boolean mAudio;
    private int mResolutionID;
    private long mFrameRate;
    private long mBitRate;

    public EncodeCFG(boolean audio, int resolutionID, long frameRate, long bitRate) {
        mAudio = audio;
        mResolutionID = resolutionID;
        mFrameRate = frameRate;
        mBitRate = bitRate;
    }

    public boolean getAudio() {
        return mAudio;
    }

    public int getResolutionID() {
        return mResolutionID;
    }

    public long getFrameRate() {
        return mFrameRate;
    }

    public void setFrameRate(long frameRate) {
        mFrameRate = frameRate;
    }

    public long getBitRate() {
        return mBitRate;
    }

    public void setBitRate(long bitRate) {
        mBitRate = bitRate;
    }

    @Override
    public Object clone() {
        try {
            // Every field is a primitive, so the shallow copy from Object.clone is already a fully
            // separate object. The catch cannot run, since the class implements Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
