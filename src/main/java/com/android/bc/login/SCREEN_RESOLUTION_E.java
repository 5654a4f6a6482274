package com.android.bc.login;

/**
 * Screen size class sent with the board request, so the server can answer with fitting pictures.
 */
public enum SCREEN_RESOLUTION_E {
    RES_720P(0),
    RES_1080P(1),
    RES_2K(2),
    RES_4K(3);

    private final int mValue;

    SCREEN_RESOLUTION_E(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
