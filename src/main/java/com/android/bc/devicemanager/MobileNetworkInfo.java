package com.android.bc.devicemanager;

/**
 * The mobile network a 4G camera reports: its mode and signal level (1 to 5).
 */
public class MobileNetworkInfo {

    public enum BC_3G4G_MODE_E {
        BC_MODE_2G(2),
        BC_MODE_3G(3),
        BC_MODE_4G(4);

        private final int mValue;

        BC_3G4G_MODE_E(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public BC_3G4G_MODE_E eMode;
    public int iSignalLevel;
}
