package com.android.bc.sdkdata.remoteConfig.AlarmOut;

/**
 * The audio alarm task of a channel and its week schedule.
 */
public class AudioTaskInfo extends BaseTaskInfo {
    public AudioTaskInfo(boolean isEnable, int invalid, int[] timeTable) {
        super(isEnable, invalid, timeTable);
    }
}
