package com.android.bc.bcsurface;

import android.graphics.Bitmap;

/**
 * One decoded video frame as the SDK hands it out: planar YUV 4:2:0 (I420) in one buffer, the
 * full-size Y plane then the quarter-size U and V planes, with its presentation time in
 * milliseconds from the stream's start. The player draws it; captures turn it into a Bitmap.
 */
public class YUVFrameData {
    private final int mWidth;
    private final int mHeight;
    private final byte[] mYuvData;
    private final long mPts;

    public YUVFrameData(int width, int height, byte[] yuvData, long pts) {
        mWidth = width;
        mHeight = height;
        mYuvData = yuvData;
        mPts = pts;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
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
        int uOffset = mWidth * mHeight;
        int vOffset = uOffset + chromaWidth * ((mHeight + 1) / 2);
        for (int row = 0; row < mHeight; row++) {
            for (int col = 0; col < mWidth; col++) {
                int chromaIndex = (row / 2) * chromaWidth + col / 2;
                int y = (mYuvData[row * mWidth + col] & 0xff) - 16;
                int u = (mYuvData[uOffset + chromaIndex] & 0xff) - 128;
                int v = (mYuvData[vOffset + chromaIndex] & 0xff) - 128;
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
