/*
 * Opens the settings home of simulated cameras from the device list and checks its header icons
 * and rows against what the device then stores. Each test uses its own UID. Writes are checked by
 * rereading with fetch, and waits cover answers that arrive on other threads. The tests cover the
 * infrared lamp switch, the push tip and push icon, the share page with its send intent, and the
 * audio alarm switch with its schedule row.
 */
package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.top;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The device's settings home: opened from the list, its switches, push with its tip, share and
 * the audio alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {

    @Test
    public void listOpensSettingsWhoseLampSwitchIsWrittenToTheCamera() throws Exception {
        MainActivity main = openSettings("IPC0HOME0001");
        View page = top(main).getView();
        // This camera's settings page shows both the lamp row and the display row.
        assertEquals(View.VISIBLE, page.findViewById(R.id.infared_lamp_item_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.display_item_layout).getVisibility());
        final View loading = page.findViewById(R.id.infared_lamp_Loading_image);
        // Factory LED state: infrared on.
        page.findViewById(R.id.infared_lamp_switch).findViewById(R.id.switch_button).performClick();
        // The loading image hides once the lamp write is answered, so the reread below sees the
        // new state.
        waitUntil("the lamp is set", () -> loading.getVisibility() == View.GONE);

        Channel channel = device("IPC0HOME0001").getChannelAtIndexUnsorted(0);
        fetch(channel.getDevice(), BC_CMD_E.E_BC_CMD_GET_LED_STATE, channel, channel::remoteGetLEDJni);
        // After one tap from the factory state, the infrared light state is expected to read as 1
        // and the tip to show the off description.
        assertEquals(1, channel.getChannelRemoteManager().getLedState().getInfraredLightState());
        assertEquals(main.getString(R.string.remote_config_page_led_section_led_item_off_description),
                ((TextView) page.findViewById(R.id.infrared_lights_tip_textview)).getText().toString());
    }

    @Test
    public void pushTipShowsWhilePushIsOffAndThePushIconTurnsItOnAndOff() throws Exception {
        MainActivity main = openSettings("IPC0HOME0002");
        final Device device = device("IPC0HOME0002");
        // Runs the main looper on for 600 ms so that the push tip, which does not show at once,
        // has appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View tipClose = main.findViewById(R.id.push_warning_close_button);
        assertTrue("push tip", tipClose != null && tipClose.isShown());
        // The flag for suggesting push next time is expected to be false once the tip has shown.
        assertFalse(device.getPushSuggestOpenNextTime());

        tap(main, R.id.push_head_item);
        // Tapping the push icon closes the tip at once, before the device answers.
        assertFalse(tipClose.isShown());
        final View pushIcon = top(main).getView().findViewById(R.id.push_head_item);
        // Waits for push to be on and for the icon to be enabled again, so the next tap reaches a
        // usable icon.
        waitUntil("push on", () -> device.getIsPushOn() && pushIcon.isEnabled());

        tap(main, R.id.push_head_item);
        waitUntil("push off", () -> !device.getIsPushOn() && pushIcon.isEnabled());
    }

    @Test
    public void shareShowsTheUidAndSendsIt() throws Exception {
        MainActivity main = openSettings("IPC0HOME0003");
        tap(main, R.id.share_head_item);
        ShareFragment share = shown(main, ShareFragment.class);
        assertEquals("IPC0HOME0003", ((TextView) share.getView().findViewById(R.id.share_uid_text)).getText().toString());
        // The QR image must have a drawable set, not just be laid out.
        assertNotNull(((android.widget.ImageView) share.getView().findViewById(R.id.share_qr_image)).getDrawable());
        tap(main, R.id.share_send_button);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The started activity is a chooser; the send intent sits inside it under EXTRA_INTENT and
        // carries the UID as its text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("IPC0HOME0003", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void audioAlarmToggleIsWrittenAndOffersItsSchedule() throws Exception {
        MainActivity main = openSettings("IPC0HOME0004");
        tap(main, R.id.sound_item_layout);
        AudioAlarmSettingFragment audio = shown(main, AudioAlarmSettingFragment.class);
        final View schedule = audio.getView().findViewById(R.id.audio_alarm_schedule_item);
        // The schedule row is hidden while the audio alarm is off and must appear once the switch
        // is on.
        assertEquals(View.GONE, schedule.getVisibility());
        tap(main, R.id.im_remote_toggle);
        waitUntil("alarm on", () -> schedule.getVisibility() == View.VISIBLE);

        Channel channel = device("IPC0HOME0004").getChannelAtIndexUnsorted(0);
        // Clearing the cached task first means the assertion can only pass on what the fetch
        // stores.
        channel.getChannelRemoteManager().setAudioTaskInfo(null);
        fetch(channel.getDevice(), BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK, channel, channel::remoteGetAudioTaskInfoJni);
        assertTrue(channel.getChannelRemoteManager().getAudioTaskInfo().getIsEnable());
    }
}
