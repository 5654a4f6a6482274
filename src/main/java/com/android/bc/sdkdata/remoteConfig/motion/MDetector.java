package com.android.bc.sdkdata.remoteConfig.motion;

import com.android.bc.sdkdata.remoteConfig.AlarmOut.BaseTaskInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Motion alarm settings of a channel: on or off, the sensitivity per time slot, the week schedule,
 * the channels a motion records (one byte each, 1 for recording) and what else an alarm does. The
 * time table is flat, day d hour h at d * 24 + h; an hour holds 1 when motion is watched and the
 * device's invalid marker otherwise.
 */
public class MDetector implements Cloneable {
    private boolean mIsEnable;
    private ArrayList<Sensitivity> mSensitivities;
    private int[] mTimeTable;
    private int mInvalid;
    private byte[] mRecordChannels;
    private boolean mIsSendEmail;
    private boolean mIsAudioWarning;
    private boolean mIsSendPush;
    private int mUsePIR;

    public MDetector(boolean isEnable, ArrayList<Sensitivity> sensitivities, int[] timeTable, int invalid,
                     byte[] recordChannels, boolean isSendEmail, boolean isAudioWarning,
                     boolean isSendPush, int usePIR) {
        mIsEnable = isEnable;
        mSensitivities = sensitivities;
        mTimeTable = timeTable;
        mInvalid = invalid;
        mRecordChannels = recordChannels;
        mIsSendEmail = isSendEmail;
        mIsAudioWarning = isAudioWarning;
        mIsSendPush = isSendPush;
        mUsePIR = usePIR;
    }

    public boolean getIsEnable() {
        return mIsEnable;
    }

    public void setIsEnable(boolean isEnable) {
        mIsEnable = isEnable;
    }

    public ArrayList<Sensitivity> getSensitivities() {
        return mSensitivities;
    }

    public int[] getTimeTable() {
        return mTimeTable;
    }

    public int getInvalid() {
        return mInvalid;
    }

    public byte[] getRecordChannels() {
        return mRecordChannels;
    }

    public boolean isChannelTriggerRecord(int channelId) {
        return channelId >= 0 && channelId < mRecordChannels.length && 1 == mRecordChannels[channelId];
    }

    public void setChannelTriggerRec(int channelId) {
        mRecordChannels[channelId] = 1;
    }

    public boolean getIsSendEmail() {
        return mIsSendEmail;
    }

    public void setIsSendEmail(boolean isSendEmail) {
        mIsSendEmail = isSendEmail;
    }

    public boolean getIsAudioWarning() {
        return mIsAudioWarning;
    }

    public void setIsAudioWarning(boolean isAudioWarning) {
        mIsAudioWarning = isAudioWarning;
    }

    public boolean getIsSendPush() {
        return mIsSendPush;
    }

    public void setIsSendPush(boolean isSendPush) {
        mIsSendPush = isSendPush;
    }

    /**
     * 1 when the motion alarm also needs the PIR sensor.
     */
    public int getUsePIR() {
        return mUsePIR;
    }

    public void setUsePIR(int usePIR) {
        mUsePIR = usePIR;
    }

    /**
     * Overwrites the 24 hours of toDay with those of fromDay.
     */
    public void copyTimeTable(int fromDay, int toDay) {
        BaseTaskInfo.copyDay(mTimeTable, fromDay, toDay);
    }

    /**
     * One entry per hour of the day: whether motion is watched.
     */
    public List<Boolean> getDayTimetableByDay(int day) {
        return BaseTaskInfo.getDayHours(mTimeTable, mInvalid, day);
    }

    /**
     * A deep copy: the tables, the record channels and every sensitivity are copied too.
     */
    @Override
    public Object clone() {
        try {
            MDetector copy = (MDetector) super.clone();
            copy.mTimeTable = mTimeTable.clone();
            copy.mRecordChannels = mRecordChannels.clone();
            copy.mSensitivities = new ArrayList<>();
            for (Sensitivity sensitivity : mSensitivities) {
                copy.mSensitivities.add((Sensitivity) sensitivity.clone());
            }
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
        if (!(o instanceof MDetector)) {
            return false;
        }
        MDetector other = (MDetector) o;
        return mIsEnable == other.mIsEnable && mSensitivities.equals(other.mSensitivities)
                && Arrays.equals(mTimeTable, other.mTimeTable) && mInvalid == other.mInvalid
                && Arrays.equals(mRecordChannels, other.mRecordChannels)
                && mIsSendEmail == other.mIsSendEmail && mIsAudioWarning == other.mIsAudioWarning
                && mIsSendPush == other.mIsSendPush && mUsePIR == other.mUsePIR;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mTimeTable);
    }
}
