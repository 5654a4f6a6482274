/*
 * Carries one PIR alarm configuration, handing its per-day schedule work to BaseTaskInfo's static
 * helpers so it uses the same 24-hour day layout as the alarm output tasks. A page can clone an
 * instance and edit the copy through its setters and time table. equals compares every field and
 * the table contents, so the copy differs from the original exactly when some setting or hour was
 * changed.
 */
package com.android.bc.sdkdata.remoteConfig.RF;

import com.android.bc.sdkdata.remoteConfig.AlarmOut.BaseTaskInfo;

import java.util.Arrays;
import java.util.List;

/**
 * PIR (RF) alarm settings of a battery device: what an alarm does, the sensitivity, and the week
 * schedule. The time table is flat, day d hour h at d * 24 + h; an hour holds 1 when the alarm is
 * armed and the device's invalid marker otherwise.
 */
public class RFDetector implements Cloneable {
    /**
     * Fields without a setter (this one, the id, the marker, audio warning, push and sensitivity
     * support) stay as constructed; only the time table can still change, through the array
     * getTimeTable returns.
     */
    private boolean mIsCopyTo;
    private int mRfId;
    private boolean mIsEnable;
    private int mInvalid;
    private boolean mIsAudioWarning;
    private boolean mIsSendPush;
    private boolean mIsSendEmail;
    private boolean mIsRecord;
    /**
     * Holds 7 * 24 = 168 entries in this layout; the day methods index it from day * 24, so day 6
     * covers entries 144 to 167 and a shorter table throws ArrayIndexOutOfBoundsException.
     */
    private int[] mTimeTable;
    private int mSensitivityMode;
    private int mSensitivityValue;
    private boolean mIsReduceFalseAlarm;
    private boolean mIsSupportSensitivity;

    public RFDetector(boolean isCopyTo, int rfId, boolean isEnable, int invalid, boolean isAudioWarning,
                      boolean isSendPush, boolean isSendEmail, boolean isRecord, int[] timeTable,
                      int sensitivityMode, int sensitivityValue, boolean isReduceFalseAlarm,
                      boolean isSupportSensitivity) {
        mIsCopyTo = isCopyTo;
        mRfId = rfId;
        mIsEnable = isEnable;
        mInvalid = invalid;
        mIsAudioWarning = isAudioWarning;
        mIsSendPush = isSendPush;
        mIsSendEmail = isSendEmail;
        mIsRecord = isRecord;
        mTimeTable = timeTable;
        mSensitivityMode = sensitivityMode;
        mSensitivityValue = sensitivityValue;
        mIsReduceFalseAlarm = isReduceFalseAlarm;
        mIsSupportSensitivity = isSupportSensitivity;
    }

    public boolean isCopyTo() {
        return mIsCopyTo;
    }

    public int getRfId() {
        return mRfId;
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

    public boolean getIsAudioWarning() {
        return mIsAudioWarning;
    }

    public boolean getIsSendPush() {
        return mIsSendPush;
    }

    public boolean getIsSendEmail() {
        return mIsSendEmail;
    }

    public void setIsSendEmail(boolean isSendEmail) {
        mIsSendEmail = isSendEmail;
    }

    public boolean getIsRecord() {
        return mIsRecord;
    }

    public void setIsRecord(boolean isRecord) {
        mIsRecord = isRecord;
    }

    /**
     * Returns the live array, so writes through it edit this detector's schedule; no other method
     * here sets a single hour.
     */
    public int[] getTimeTable() {
        return mTimeTable;
    }

    public int getSensitivityMode() {
        return mSensitivityMode;
    }

    public void setSensitivityMode(int sensitivityMode) {
        mSensitivityMode = sensitivityMode;
    }

    public int getSensitivityValue() {
        return mSensitivityValue;
    }

    public void setSensitivityValue(int sensitivityValue) {
        mSensitivityValue = sensitivityValue;
    }

    public boolean isReduceFalseAlarm() {
        return mIsReduceFalseAlarm;
    }

    public void setIsReduceFalseAlarm(boolean isReduceFalseAlarm) {
        mIsReduceFalseAlarm = isReduceFalseAlarm;
    }

    public boolean isSupportSensitivity() {
        return mIsSupportSensitivity;
    }

    /**
     * Overwrites the 24 hours of toDay with those of fromDay.
     */
    public void copyTimeTable(int fromDay, int toDay) {
        // Example: fromDay 0 and toDay 3 copy entries 0..23 over 72..95; equal days leave the
        // table as it is.
        BaseTaskInfo.copyDay(mTimeTable, fromDay, toDay);
    }

    /**
     * One entry per hour of the day: whether the alarm is armed.
     */
    public List<Boolean> getDayTimetableByDay(int day) {
        // An entry is true unless the hour holds the invalid marker, so any other value, not only
        // 1, counts as armed.
        return BaseTaskInfo.getDayHours(mTimeTable, mInvalid, day);
    }

    /**
     * The copy gets its own time table, so editing it leaves this one as it is.
     */
    @Override
    public Object clone() {
        try {
            RFDetector copy = (RFDetector) super.clone();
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
        // instanceof, unlike the getClass check in BaseTaskInfo, also accepts subclasses.
        if (!(o instanceof RFDetector)) {
            return false;
        }
        RFDetector other = (RFDetector) o;
        // Tables compare by content, so a fresh clone equals its original until one of them is
        // edited.
        return mIsCopyTo == other.mIsCopyTo && mRfId == other.mRfId && mIsEnable == other.mIsEnable
                && mInvalid == other.mInvalid && mIsAudioWarning == other.mIsAudioWarning
                && mIsSendPush == other.mIsSendPush && mIsSendEmail == other.mIsSendEmail
                && mIsRecord == other.mIsRecord && Arrays.equals(mTimeTable, other.mTimeTable)
                && mSensitivityMode == other.mSensitivityMode
                && mSensitivityValue == other.mSensitivityValue
                && mIsReduceFalseAlarm == other.mIsReduceFalseAlarm
                && mIsSupportSensitivity == other.mIsSupportSensitivity;
    }

    @Override
    public int hashCode() {
        // Hashes only the table; objects that are equal have equal tables, so they still share a
        // hash code.
        return Arrays.hashCode(mTimeTable);
    }
}
