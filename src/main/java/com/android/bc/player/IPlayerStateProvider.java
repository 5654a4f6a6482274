/*
 * Declares what console pages and player controllers ask of the player page. ConsoleFragment gets
 * it by casting its parent fragment, so any fragment hosting console pages has to implement it or
 * that cast fails. Its members fall into groups: mode queries, screen layout and paging,
 * navigation calls that switch the mode, accessors for the shared PTZ, talk, clip and playback
 * controllers, and hooks into the page's progress bar, capture popup and event reporting.
 */
package com.android.bc.player;

import android.app.Activity;
import android.content.Context;

import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ProgressDialog;
import com.android.bc.realplay.ClipController;
import com.android.bc.realplay.PTZActionHandler;
import com.android.bc.realplay.TalkController;

/**
 * What the player's bars, consoles and controllers ask of the player page: its mode (live, PTZ,
 * playback...), screen layout and orientation, the shared controllers, and the page's own UI.
 */
public interface IPlayerStateProvider {
    Context getPlayerContext();

    Activity getPlayerActivity();

    BCFragment getFragment();

    /**
     * Live, playback and PTZ are separate queries, so a caller checks the mode it cares about
     * rather than reading one mode value.
     */
    boolean getIsWorkingForLive();

    boolean getIsWorkingForPlayback();

    boolean getIsWorkingForPTZ();

    boolean getIsInLandscape();

    boolean getIsAllLiveClose();

    boolean isSoundOn();

    PLAYER_DEF.SCREEN_MODE getScreenMode();

    /**
     * Layout changes go through the page itself, which owns the screen mode that the getter
     * reports back.
     */
    void setScreenMode(PLAYER_DEF.SCREEN_MODE screenMode);

    int getCurrentPageCount();

    int getCurrentPageIndex();

    void gotoLive();

    void gotoPTZ();

    void gotoDownload();

    PlaybackControllerProvider getPlaybackControllerProvider();

    PTZActionHandler getPTZActionHandler();

    TalkController getTalkController();

    ClipController getClipController();

    ProgressDialog getPlayerProgressBar();

    void showCapturePopup(float left, float top, String fileName);

    void playerBarSwitchBaseMode(boolean isBaseMode);

    void onPlayerProgressUpdated(int progress);

    void onProgressVisibilityUpdated(boolean isVisible);

    void reportEventFb(String eventKey);

    void reportPbEventFb(String eventKey);
}
