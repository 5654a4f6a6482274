package com.android.bc.devicemanager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Which days of one month a channel has recordings on: entry i is day i + 1 of the start time's
 * month, above 0 when that day has recordings.
 */
public class ChannelRecordFileDayInfo {
    private final Calendar mStartTime;
    private final ArrayList<Integer> mRecordFileTypes;

    public ChannelRecordFileDayInfo(Calendar startTime, ArrayList<Integer> recordFileTypes) {
        mStartTime = startTime;
        mRecordFileTypes = recordFileTypes;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public ArrayList<Integer> getRecordFileTypes() {
        return mRecordFileTypes;
    }
}
