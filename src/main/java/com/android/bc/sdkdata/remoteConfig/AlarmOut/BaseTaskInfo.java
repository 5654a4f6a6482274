package com.android.bc.sdkdata.remoteConfig.AlarmOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An alarm output task (record, push, email, audio) with its week schedule. The time table is flat,
 * 7 days of 24 hours, day d hour h at d * 24 + h. An hour holds the BC_ALARM_IN_TYPE bits that
 * trigger the output, 0 for a timed hour (output on without an alarm), or the device's invalid
 * marker for an hour without output. The marker is never 0 and carries no alarm input bit.
 */
public abstract class BaseTaskInfo implements Cloneable {
    private static final int HOURS_OF_DAY = 24;

    private boolean mIsEnable;
    private int mInvalid;
    private int[] mTimeTable;

    protected BaseTaskInfo(boolean isEnable, int invalid, int[] timeTable) {
        mIsEnable = isEnable;
        mInvalid = invalid;
        mTimeTable = timeTable;
    }

    public boolean getIsEnable() {
        return mIsEnable;
    }

    public void setIsEnable(boolean isEnable) {
        mIsEnable = isEnable;
    }

    public int getInvalid() {
        return mInvalid;
    }

    public int[] getTimeTable() {
        return mTimeTable;
    }

    /**
     * Overwrites the 24 hours of toDay with those of fromDay.
     */
    public void copyTimeTable(int fromDay, int toDay) {
        copyDay(mTimeTable, fromDay, toDay);
    }

    /**
     * The flat week tables of the alarm settings share these: day d hour h at d * 24 + h.
     */
    public static void copyDay(int[] timeTable, int fromDay, int toDay) {
        System.arraycopy(timeTable, fromDay * HOURS_OF_DAY, timeTable, toDay * HOURS_OF_DAY, HOURS_OF_DAY);
    }

    /**
     * One entry per hour of the day: whether the hour holds anything but the invalid marker.
     */
    public static List<Boolean> getDayHours(int[] timeTable, int invalid, int day) {
        List<Boolean> hours = new ArrayList<>(HOURS_OF_DAY);
        for (int i = day * HOURS_OF_DAY; i < (day + 1) * HOURS_OF_DAY; i++) {
            hours.add(timeTable[i] != invalid);
        }
        return hours;
    }

    /**
     * One entry per hour of the week: whether the given input triggers the output in that hour.
     */
    public List<Boolean> getTimetableByAlarmInType(BC_ALARM_IN_TYPE type) {
        return getHours(0, mTimeTable.length, type);
    }

    public List<Boolean> getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE type, int day) {
        return getHours(day * HOURS_OF_DAY, HOURS_OF_DAY, type);
    }

    /**
     * One entry per hour of the week: whether the hour is timed.
     */
    public List<Boolean> getTimetableOfTimingMode() {
        return getHours(0, mTimeTable.length, null);
    }

    public List<Boolean> getDayTimetableOfTimingMode(int day) {
        return getHours(day * HOURS_OF_DAY, HOURS_OF_DAY, null);
    }

    /**
     * A null type asks for timed hours.
     */
    private List<Boolean> getHours(int from, int count, BC_ALARM_IN_TYPE type) {
        List<Boolean> hours = new ArrayList<>(count);
        for (int i = from; i < from + count; i++) {
            int hour = mTimeTable[i];
            if (null == type) {
                hours.add(0 == hour);
            } else {
                hours.add(hour != mInvalid && 0 != (hour & type.getValue()));
            }
        }
        return hours;
    }

    /**
     * The copy gets its own time table, so editing it leaves this one as it is.
     */
    @Override
    public Object clone() {
        try {
            BaseTaskInfo copy = (BaseTaskInfo) super.clone();
            copy.mTimeTable = mTimeTable.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (null == o || getClass() != o.getClass()) {
            return false;
        }
        BaseTaskInfo other = (BaseTaskInfo) o;
        return mIsEnable == other.mIsEnable && mInvalid == other.mInvalid
                && Arrays.equals(mTimeTable, other.mTimeTable);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mTimeTable);
    }
}
