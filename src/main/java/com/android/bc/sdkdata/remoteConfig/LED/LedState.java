package com.android.bc.sdkdata.remoteConfig.LED;

/**
 * The lights of a channel. Infrared states 0 and 2 let the infrared light work and 1 keeps it off;
 * indicator state 1 is on. The version is sent back unchanged when the lights are set.
 */
public class LedState implements Cloneable {
    private int mInfraredLightState;
    private int mVersion;
    private int mIndicatorLightState;

    public LedState(int infraredLightState, int version, int indicatorLightState) {
        mInfraredLightState = infraredLightState;
        mVersion = version;
        mIndicatorLightState = indicatorLightState;
    }

    public int getInfraredLightState() {
        return mInfraredLightState;
    }

    public int getVersion() {
        return mVersion;
    }

    public int getIndicatorLightState() {
        return mIndicatorLightState;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
