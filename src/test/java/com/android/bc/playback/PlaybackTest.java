package com.android.bc.playback;

import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.devicemanager.Device;
import com.android.bc.player.BCPlayerFragment;
import com.android.bc.player.consolefragment.ConsolePlaybackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Playback of a simulated camera's recordings, which its record schedule made every hour since it
 * was installed three days ago.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Test
    public void opensPlaybackForAChannel() throws Exception {
        ConsolePlaybackFragment page = openPlayback("IPC00PBOPEN01");
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.rl_container_playback).getVisibility());
    }

    /**
     * Opens the player on the device's camera as the list's play button does, then taps playback.
     */
    private static ConsolePlaybackFragment openPlayback(String uid) throws Exception {
        Device device = TestApp.addDevice(uid);
        Intent intent = new Intent();
        intent.putExtra("ACTION", 1);
        intent.putExtra("DEVICE_ID", device.getDeviceId());
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        idle();
        player.findViewById(R.id.playback_entry_button).performClick();
        idle();
        final BCPlayerFragment playerFragment = (BCPlayerFragment) player.getSupportFragmentManager()
                .findFragmentById(R.id.player_activity_container);
        waitUntil("the playback page", () -> {
            for (Fragment f : playerFragment.getChildFragmentManager().getFragments()) {
                if (f instanceof ConsolePlaybackFragment && f.getView() != null) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : playerFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof ConsolePlaybackFragment) {
                return (ConsolePlaybackFragment) f;
            }
        }
        return null;
    }
}
