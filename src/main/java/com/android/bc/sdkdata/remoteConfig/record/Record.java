/*
 * Holds a device's overwrite, record duration, post-record and pre-record values. Every field
 * except the post-record value has a setter.
 */
package com.android.bc.sdkdata.remoteConfig.record;

/**
 * General record settings of a device. The record duration is one of the lengths the duration page
 * offers (30, 45 or 60).
 */
public class Record {
    private boolean mIsOverWrite;
    /**
     * Stored as given; neither the constructor nor the setter limits it to the offered lengths.
     */
    private int mRecordDur;
    /**
     * Read-only after construction, so a new value needs a new Record.
     */
    private int mPostRecord;
    private boolean mIsPreRecord;

    public Record(boolean isOverWrite, int recordDur, int postRecord, boolean isPreRecord) {
        mIsOverWrite = isOverWrite;
        mRecordDur = recordDur;
        mPostRecord = postRecord;
        mIsPreRecord = isPreRecord;
    }

    public boolean getIsOverWrite() {
        return mIsOverWrite;
    }

    public void setIsOverWrite(boolean isOverWrite) {
        mIsOverWrite = isOverWrite;
    }

    public int getRecordDur() {
        return mRecordDur;
    }

    public void setRecordDur(int recordDur) {
        mRecordDur = recordDur;
    }

    public int getPostRecord() {
        return mPostRecord;
    }

    public boolean getIsPreRecord() {
        return mIsPreRecord;
    }

    public void setIsPreRecord(boolean isPreRecord) {
        mIsPreRecord = isPreRecord;
    }
}
