package com.android.bc.realplay;

/**
 * Direction a PTZ camera is moved in from the direction pad.
 */
public enum PTZ_ACTION {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    LEFT_UP,
    LEFT_DOWN,
    RIGHT_UP,
    RIGHT_DOWN
}
