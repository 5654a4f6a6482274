package com.android.bc.player;

import com.android.bc.devicemanager.Channel;

/**
 * What the player page does to its channels: one controller works for live view, one for
 * playback, and the page hands each user action to the one of the current mode.
 */
public interface IPlayerChannelsController {
    void onSelectedChannelChanged(Channel oldSel, Channel newChannel);

    /**
     * The page or screen mode changed, so other channels are on screen.
     */
    void onVisibleChannelsChanged();

    void onSoundStateChanged(boolean isSoundOn);

    void onBtnPlayClicked(boolean isFullScreen);

    void onBtnCaptureClicked();

    void onBtnRecordClicked();

    void onReconnectViewClick(int position);

    void onManualAlarmClick();

    void onBtnFluentClicked();

    void onBtnBalanceClicked();

    void onBtnClearClicked();

    boolean acceptChangeScreenMode();

    boolean acceptElectronicZoomIn();

    void onDestroy();
}
