package com.android.bc.player;

import android.os.Bundle;

import com.android.bc.PlayerActivity;
import com.android.bc.global.GlobalApplication;

/**
 * The player opened from an alarm: it shows live video of the channels that raised it.
 */
public class PushLiveActivity extends PlayerActivity {
    /**
     * Extra with the alarm's channel ids; DEVICE_ID names their device.
     */
    static final String ALARM_CHANNELS_IDS = "ALARM_CHANNELS_IDS";

    @Override
    protected Bundle getPlayerArguments() {
        Bundle arguments = super.getPlayerArguments();
        arguments.putInt(GlobalApplication.APP_INTENT_KEY_ACTION, GlobalApplication.APP_INTENT_ACTION_PREVIEW_ALARM);
        return arguments;
    }
}
