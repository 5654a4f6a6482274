package com.android.bc.sdkdata.remoteConfig.AlarmOut;

/**
 * The record alarm task of a channel and its week schedule.
 */
public class RecordTaskInfo extends BaseTaskInfo {
    public RecordTaskInfo(boolean isEnable, int invalid, int[] timeTable) {
        super(isEnable, invalid, timeTable);
    }
}
