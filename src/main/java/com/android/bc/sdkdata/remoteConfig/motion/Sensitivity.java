/*
 * Stores one time slot, from start hour and minute to end hour and minute, with the sensitivity
 * used in it, all as plain ints without range checks. equals compares all five values, so two
 * slots with the same times and level are equal. hashCode hashes the same five, so equal slots
 * share a hash. MDetector's equals depends on this, because it compares its sensitivity lists
 * element by element.
 */
package com.android.bc.sdkdata.remoteConfig.motion;

import java.util.Objects;

/**
 * The motion sensitivity (1 to 50) used in one time slot of the day.
 */
public class Sensitivity implements Cloneable {
    private int mStartHour;
    private int mStartMin;
    private int mEndHour;
    private int mEndMin;
    /**
     * The setter does not bound this, so a value outside 1 to 50 is stored as given.
     */
    private int mSensitivity;

    public Sensitivity(int startHour, int startMin, int endHour, int endMin, int sensitivity) {
        mStartHour = startHour;
        mStartMin = startMin;
        mEndHour = endHour;
        mEndMin = endMin;
        mSensitivity = sensitivity;
    }

    public int getStartHour() {
        return mStartHour;
    }

    public void setStartHour(int startHour) {
        mStartHour = startHour;
    }

    public int getStartMin() {
        return mStartMin;
    }

    public void setStartMin(int startMin) {
        mStartMin = startMin;
    }

    public int getEndHour() {
        return mEndHour;
    }

    public void setEndHour(int endHour) {
        mEndHour = endHour;
    }

    public int getEndMin() {
        return mEndMin;
    }

    public void setEndMin(int endMin) {
        mEndMin = endMin;
    }

    public int getSensitivity() {
        return mSensitivity;
    }

    public void setSensitivity(int sensitivity) {
        mSensitivity = sensitivity;
    }

    @Override
    public Object clone() {
        try {
            // All fields are ints, so the shallow copy is already independent; MDetector.clone
            // calls this once per slot.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Sensitivity)) {
            return false;
        }
        Sensitivity other = (Sensitivity) o;
        return mStartHour == other.mStartHour && mStartMin == other.mStartMin
                && mEndHour == other.mEndHour && mEndMin == other.mEndMin
                && mSensitivity == other.mSensitivity;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mStartHour, mStartMin, mEndHour, mEndMin, mSensitivity);
    }
}
