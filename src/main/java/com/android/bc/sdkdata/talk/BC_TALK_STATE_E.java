package com.android.bc.sdkdata.talk;

/**
 * State of a channel's two-way talk.
 */
public enum BC_TALK_STATE_E {
    CLOSED,
    OPENING,
    OPENSUCCESS,
    OPENFAILED,
    OPENTIMEOUT
}
