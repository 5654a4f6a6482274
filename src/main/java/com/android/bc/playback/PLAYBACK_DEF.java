package com.android.bc.playback;

/**
 * Definitions shared by the playback code.
 */
public class PLAYBACK_DEF {
    /**
     * State of a channel's playback stream as the SDK reports it.
     */
    public enum PLAYBACK_STATE {
        BCSDK_MEDIA_STATE_NONE,
        BCSDK_MEDIA_STATE_OPENED,
        BCSDK_MEDIA_STATE_STARTED,
        BCSDK_MEDIA_STATE_PAUSED,
        BCSDK_MEDIA_STATE_CLOSED
    }
}
