/*
 * Shows the first-level player console menu and opens the clip, talk, PTZ or playback sub-fragment
 * chosen from it, each through goToSubFragment with level 1. Clip and playback entries also report
 * an analytics event. On creation, launch arguments can jump straight to playback. Each time the
 * fragment becomes visible, the menu is rebuilt from the current channel's and device's
 * capabilities.
 */
package com.android.bc.player.consolefragment;

import android.os.Bundle;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.player.BCPlayerConsoleFirstMenu;
import com.android.bc.realplay.MenusDisplay;

public class ConsolePreviewFragment extends ConsoleFragment implements MenusDisplay {

    BCPlayerConsoleFirstMenu mBcPlayerConsoleFirstMenu;

    @Override
    int getLayoutID() {
        return R.layout.player_first_menu_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built on this fragment's view, which exists once onActivityCreated runs.
        mBcPlayerConsoleFirstMenu = new BCPlayerConsoleFirstMenu(getView());
        mBcPlayerConsoleFirstMenu.setPreviewFirstMenuDelegate(new BCPlayerConsoleFirstMenu.FirstMenuDelegate() {
            @Override
            public void onClipClick() {
                ConsoleClipFragment consoleClipFragment = new ConsoleClipFragment();
                goToSubFragment(consoleClipFragment, 1);
                reportEvent("player", "enterClip");
            }

            @Override
            public void onTalkClick() {
                ConsoleTalkFragment consoleTalkFragment = new ConsoleTalkFragment();
                goToSubFragment(consoleTalkFragment, 1);
            }

            @Override
            public void onPTZClick() {
                goToPTZFragment();
            }

            @Override
            public void onPlaybackClick() {
                ConsolePlaybackFragment consolePlaybackFragment = new ConsolePlaybackFragment();
                goToSubFragment(consolePlaybackFragment, 1);
                reportEvent("player", "enterPlayback");
            }
        });

        // "playbackBase" is checked first and is the only flag passed on to the playback fragment;
        // OPEN_PLAYBACK_RIGHT_NOW opens it without arguments.
        if (getArguments() != null) {
            if (getArguments().getBoolean("playbackBase")) {
                ConsolePlaybackFragment consolePlaybackFragment = new ConsolePlaybackFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("playbackBase", true);
                consolePlaybackFragment.setArguments(bundle);
                goToSubFragment(consolePlaybackFragment, 1);
                reportEvent("player", "enterPlayback");
            } else if (getArguments().getBoolean("OPEN_PLAYBACK_RIGHT_NOW", false)) {
                ConsolePlaybackFragment consolePlaybackFragment = new ConsolePlaybackFragment();
                goToSubFragment(consolePlaybackFragment, 1);
                reportEvent("player", "enterPlayback");
            }
        }
    }


    public void goToPTZFragment(){
        ConsolePTZFragment consolePTZFragment = new ConsolePTZFragment();
        goToSubFragment(consolePTZFragment, 1);
    }

    @Override
    protected void onFragmentVisible() {
        // The menu is rebuilt on every return, so capability changes made while a sub-fragment was
        // open are picked up.
        reloadMenus();
    }

    @Override
    protected void onFragmentInVisible() {

    }


    @Override
    public void reloadMenus() {
        // These defaults are what the menu gets with no channel or device: every feature off,
        // treated as never logged in, and treated as an IPC device.
        boolean isSupportPT = false;
        boolean isSupportZoomAndFocus = false;
        boolean isSupportTwoWayTalk = false;
        boolean isSupportClip = false;
        boolean isSupportPlayback = false;
        boolean isNeverLogin = true;
        boolean isNoHDD = false;
        boolean isNeedFormat = false;
        boolean isHasAdmin = false;
        boolean isIPCDevice = true;

        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel != null && channel.getDevice() != null) {
            Device device = channel.getDevice();
            isIPCDevice = device.getIsIPCDevice();
            isHasAdmin = device.getHasAdminPermission();
            if (channel.getIsHasCamera()) {

                // PT, zoom/focus and talk are offered only with admin permission; clip is not
                // gated this way and is also offered when the device supports a clip upgrade.
                if (isHasAdmin) {
                    isSupportPT = channel.getIsSupportPT();
                    isSupportZoomAndFocus = channel.getIsSupportZoomAndFocus();
                    isSupportTwoWayTalk = channel.getIsSupportTalk();
                }

                isSupportClip = channel.getIsSupportClip() || device.isSupportClipUpgrade();
            }

            isNeverLogin = !device.isHasAbilityData();
            isSupportPlayback = device.getIsSupportPlayback();
            // A playback HDD state of 1 sets isNoHDD, 2 sets isNeedFormat, and any other value
            // leaves both false.
            if (1 == device.getPlaybackHddState()) {
                isNoHDD = true;
            } else if (2 == device.getPlaybackHddState()){
                isNeedFormat = true;
            }
        }

        mBcPlayerConsoleFirstMenu.reloadPages(isSupportPT, isSupportZoomAndFocus,
                isSupportTwoWayTalk, isSupportClip,
                isNeverLogin, isHasAdmin, isSupportPlayback, isNoHDD,
                isNeedFormat, isIPCDevice);
    }

    /**
     * Already in playback, it refreshes the file search only when the channel is unchanged;
     * otherwise it returns to live first and then opens the playback fragment.
     */
    public void goSeeAlarmPlayback(boolean isChannelChanged) {
        if (getPlayerStateProvider().getIsWorkingForPlayback()) {
            if (!isChannelChanged) {
                getPlayerStateProvider().getPlaybackControllerProvider().playbackFilesSearch(false);
            }
        } else {
            getPlayerStateProvider().gotoLive();
            ConsolePlaybackFragment consolePlaybackFragment = new ConsolePlaybackFragment();
            goToSubFragment(consolePlaybackFragment, 1);
            reportEvent("player", "enterPlayback");
        }
    }
}
