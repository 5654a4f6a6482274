/*
 * Pairs a stream's EncodeCFG with its picture width and height. clone gives a copy with its own
 * EncodeCFG, so changing rates on one leaves the other as it was.
 */
package com.android.bc.sdkdata.remoteConfig.encode;

/**
 * The chosen encoding of one stream with its picture size.
 */
public class EncodeSel implements Cloneable {
    private EncodeCFG mEncodeCFG;
    private int mWidth;
    private int mHeight;

    public EncodeSel(EncodeCFG encodeCFG, int width, int height) {
        mEncodeCFG = encodeCFG;
        mWidth = width;
        mHeight = height;
    }

    public EncodeCFG getEncodeCFG() {
        return mEncodeCFG;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public Object clone() {
        try {
            EncodeSel copy = (EncodeSel) super.clone();
            // The EncodeCFG must be non-null, since this line dereferences it without a check.
            copy.mEncodeCFG = (EncodeCFG) mEncodeCFG.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
