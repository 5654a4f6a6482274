package com.android.bc.api;

/**
 * Kind of P2P network a UID belongs to, as reported by the SDK for a UID. Lookups fall back to
 * UNKNOWN and never return null.
 */
public enum BC_P2P_TYPE_E {
    UNKNOWN(-1),
    SONG(1);

    private final int mValue;

    BC_P2P_TYPE_E(int value) {
        mValue = value;
    }

    public static BC_P2P_TYPE_E getEnumByValue(int value) {
        for (BC_P2P_TYPE_E x : BC_P2P_TYPE_E.values()) {
            if (value == x.getValue()) {
                return x;
            }
        }
        return UNKNOWN;
    }

    public int getValue() {
        return mValue;
    }
}
