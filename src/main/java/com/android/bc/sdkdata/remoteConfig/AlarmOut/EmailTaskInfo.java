package com.android.bc.sdkdata.remoteConfig.AlarmOut;

/**
 * The email alarm task of a channel and its week schedule.
 */
public class EmailTaskInfo extends BaseTaskInfo {
    public EmailTaskInfo(boolean isEnable, int invalid, int[] timeTable) {
        super(isEnable, invalid, timeTable);
    }
}
