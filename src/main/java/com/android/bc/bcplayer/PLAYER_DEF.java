package com.android.bc.bcplayer;

/**
 * Definitions shared by the player code.
 */
public class PLAYER_DEF {
    /**
     * How many cells the player shows at once.
     */
    public enum SCREEN_MODE {
        ONE,
        FOUR,
        NINE,
        SIXTEEN
    }

    /**
     * What a player cell shows for its channel.
     */
    public enum CELL_STATUS {
        NONE,
        OPENING,
        OPEN_SUCCEED,
        VIDEO_LOST,
        CAMERA_UNBIND,
        CLOSED
    }
}
