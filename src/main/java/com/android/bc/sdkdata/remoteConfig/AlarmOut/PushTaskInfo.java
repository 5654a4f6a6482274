package com.android.bc.sdkdata.remoteConfig.AlarmOut;

/**
 * The push alarm task of a channel and its week schedule.
 */
public class PushTaskInfo extends BaseTaskInfo {
    public PushTaskInfo(boolean isEnable, int invalid, int[] timeTable) {
        super(isEnable, invalid, timeTable);
    }
}
