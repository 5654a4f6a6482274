package com.android.bc.bcsurface;

import android.graphics.Bitmap;

/**
 * One decoded video frame as the SDK hands it out: planar YUV 4:2:0 (I420), a full-size Y plane
 * and quarter-size U and V planes, with its presentation time in milliseconds from the stream's
 * start. The player draws it; captures turn it into a Bitmap.
 */
public class YUVFrameData {
    private final int mWidth;
    private final int mHeight;
    private final byte[] mYData;
    private final byte[] mUData;
    private final byte[] mVData;
    private final long mPts;

    public YUVFrameData(int width, int height, byte[] yData, byte[] uData, byte[] vData, long pts) {
        mWidth = width;
        mHeight = height;
        mYData = yData;
        mUData = uData;
        mVData = vData;
        mPts = pts;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public byte[] getYData() {
        return mYData;
    }

    public byte[] getUData() {
        return mUData;
    }

    public byte[] getVData() {
        return mVData;
    }

    public long getPts() {
        return mPts;
    }

    /**
     * Converts the frame to an ARGB bitmap (BT.601 video range), as a snapshot needs it.
     */
    public Bitmap toBitmap() {
        int[] colors = new int[mWidth * mHeight];
        int chromaWidth = (mWidth + 1) / 2;
        for (int row = 0; row < mHeight; row++) {
            for (int col = 0; col < mWidth; col++) {
                int chromaIndex = (row / 2) * chromaWidth + col / 2;
                int y = (mYData[row * mWidth + col] & 0xff) - 16;
                int u = (mUData[chromaIndex] & 0xff) - 128;
                int v = (mVData[chromaIndex] & 0xff) - 128;
                int r = clamp((298 * y + 409 * v + 128) >> 8);
                int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * y + 516 * u + 128) >> 8);
                colors[row * mWidth + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(colors, mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
