package com.android.bc.sdkdata.live.crop;

/**
 * The crop area of a channel's clip stream: the crop rectangle is given in main stream pixels and
 * comes out at the sub stream size. Bit 0 of iVersion set means the crop area can be resized.
 */
public class CropInfo {
    public int iVersion;
    public int mainStreamWidth;
    public int mainStreamHeight;
    public int topLeftX;
    public int topLeftY;
    public int cropWidth;
    public int cropHeight;
    public int subStreamWidth;
    public int subStreamHeight;
}
