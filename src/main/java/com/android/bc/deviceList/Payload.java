package com.android.bc.deviceList;

/**
 * Describes a partial row refresh: which part of the row changed (view type) and, for rows with
 * several cameras, which one. Instances are pooled like Message, so a refresh per callback
 * allocates nothing; whoever consumes a payload hands it back with recycleUnchecked().
 */
public class Payload {
    private static final int MAX_POOL_SIZE = 20;
    private static final Object sPoolSync = new Object();
    private static Payload sPool;
    private static int sPoolSize = 0;

    private Payload mNext;
    private int mViewType = -1;
    private int mChannelSortedIndex = -1;

    private Payload() {
    }

    public static Payload obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                Payload p = sPool;
                sPool = p.mNext;
                p.mNext = null;
                sPoolSize--;
                return p;
            }
        }
        return new Payload();
    }

    /**
     * Resets the fields and returns the payload to the pool. It must not be used afterwards.
     */
    public void recycleUnchecked() {
        mViewType = -1;
        mChannelSortedIndex = -1;
        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                mNext = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    /**
     * 0 name, 1 login state, 2 snapshot, 3 PIR, 4 RF, 5 battery.
     */
    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    /**
     * Index of the camera in the device's sorted channel list, or -1 for the whole device.
     */
    public int getChannelSortedIndex() {
        return mChannelSortedIndex;
    }

    public void setChannelSortedIndex(int channelSortedIndex) {
        mChannelSortedIndex = channelSortedIndex;
    }
}
