package com.android.bc.sdkdata.remoteConfig.AlarmOut;

/**
 * Alarm inputs that can trigger an output in a schedule hour. The values are bits: one hour of a
 * task time table holds the OR of every input that triggers it.
 */
public enum BC_ALARM_IN_TYPE {
    BC_ALARM_IN_MD(1),
    BC_ALARM_IN_RF(2);

    private final int mValue;

    BC_ALARM_IN_TYPE(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
