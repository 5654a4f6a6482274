package com.android.bc.sdkdata.remoteConfig.GeneralInfo;

/**
 * The device's general settings: its clock (month counted from 1), its name, its OSD time format
 * and its video standard.
 */
public class BCSYSGeneral {
    public enum BC_TIME_FMT_E {
        OSD_TIME_24(0),
        OSD_TIME_12(1);

        private final int mValue;

        BC_TIME_FMT_E(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum BC_TVSYSTEM_E {
        E_BC_TS_PAL,
        E_BC_TS_NTSC
    }

    public int mYear;
    public int mMonth;
    public int mDay;
    public int mHour;
    public int mMin;
    public int mSecond;
    public String mDeviceName;
    public BC_TIME_FMT_E mTimeFormat = BC_TIME_FMT_E.OSD_TIME_24;
    public BC_TVSYSTEM_E mVideStandard = BC_TVSYSTEM_E.E_BC_TS_PAL;
}
