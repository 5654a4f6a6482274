/*
 * Describes, for each stream of a channel, the resolution it runs at and the frame rates and bit
 * rates that may be picked there; an EncodeProfile ties the three StreamProfile values together.
 * It only stores what it is given: the lists are kept by reference and returned as they are, so a
 * caller that changes a returned list changes the profile too.
 */
package com.android.bc.sdkdata.remoteConfig.encode;

import java.util.ArrayList;

/**
 * One encoding ability of a channel: what its main, sub and extend streams allow together.
 */
public class EncodeProfile {
    /**
     * What one stream allows at one resolution.
     */
    public static class StreamProfile {
        private String mResolutionName;
        private int mWidth;
        private int mHeight;
        /**
         * The caller's own list is stored, not a copy, in the order it was given.
         */
        private ArrayList<Long> mFrameRateArrayList;
        private ArrayList<Long> mBitRateArrayList;

        public StreamProfile(String resolutionName, int width, int height,
                             ArrayList<Long> frameRateArrayList, ArrayList<Long> bitRateArrayList) {
            mResolutionName = resolutionName;
            mWidth = width;
            mHeight = height;
            mFrameRateArrayList = frameRateArrayList;
            mBitRateArrayList = bitRateArrayList;
        }

        public String getResolutionName() {
            return mResolutionName;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public ArrayList<Long> getFrameRateArrayList() {
            return mFrameRateArrayList;
        }

        public ArrayList<Long> getBitRateArrayList() {
            return mBitRateArrayList;
        }
    }

    /**
     * Nothing checks for null, so each getter returns whatever was passed, null included.
     */
    private StreamProfile mMainProfile;
    private StreamProfile mSubProfile;
    private StreamProfile mExtendsProfile;

    public EncodeProfile(StreamProfile mainProfile, StreamProfile subProfile, StreamProfile extendsProfile) {
        mMainProfile = mainProfile;
        mSubProfile = subProfile;
        mExtendsProfile = extendsProfile;
    }

    public StreamProfile getMainProfile() {
        return mMainProfile;
    }

    public StreamProfile getSubProfile() {
        return mSubProfile;
    }

    public StreamProfile getExtendsProfile() {
        return mExtendsProfile;
    }
}
