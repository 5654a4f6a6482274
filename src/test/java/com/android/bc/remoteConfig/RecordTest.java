/*
 * Drives the recording pages of a recorder and a battery camera and checks what the device stores
 * by rereading it with fetch. The recorder test toggles the first channel's recording off and on
 * and picks a 45 file length on the settings page. It then goes back and adds the channel at index
 * 2 to those a motion alarm records. The battery test only checks that the recording home page
 * loads.
 */
package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.back;
import static com.android.bc.TestApp.find;
import static com.android.bc.TestApp.layout;
import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.tapRow;
import static com.android.bc.TestApp.tapText;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Recording of a recorder's channel: off and on, the file length, and the channels a motion
 * alarm records; a battery camera's recording page.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Test
    public void recordingTurnedOffAndOnItsLengthAndTheChannelsMotionRecords() throws Exception {
        MainActivity main = openSettings("NVR0REC00001");
        Device device = device("NVR0REC00001");
        Channel channel = device.getChannelAtIndexUnsorted(0);
        tap(main, R.id.record_setting_item_layout);
        shown(main, RecordHomeFragment.class);
        String toggle = main.getString(R.string.alarm_settings_page_action_record_tip);
        // The page opens the device before it sends the switch; the device is asked once the
        // page has heard it taken.
        tapRow(main, toggle, R.id.im_remote_toggle);
        // Waits until the channel's local record task shows the switch taken, and only then asks
        // the device.
        waitUntil("the switch off", () -> !channel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable());
        fetch(device, BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, channel, channel::remoteGetRecordTaskInfoJni);
        assertFalse(channel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable());
        tapRow(main, toggle, R.id.im_remote_toggle);
        waitUntil("the switch on", () -> channel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable());
        fetch(device, BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, channel, channel::remoteGetRecordTaskInfoJni);
        assertTrue(channel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable());

        tapText(main, R.string.recording_page_title);
        shown(main, RecordSettingsFragment.class);
        tapText(main, R.string.recording_pack_duration_page_title);
        // The length row is found by the same display string the app builds for 45, so the label
        // tapped and the stored value match.
        tapRow(main, DeviceRemoteManager.getRecordDurString(45), 0);
        View settings = shown(main, RecordSettingsFragment.class).getView();
        layout(settings);
        // After the choice, the settings row must show that same string on its right.
        assertEquals(DeviceRemoteManager.getRecordDurString(45),
                ((TextView) find(settings, R.id.tv_sub_right)).getText().toString());
        // The file length is read from the device's general record config rather than a channel's,
        // so the device is the handle.
        fetch(device, BC_CMD_E.E_BC_CMD_GET_ADVRECORD, device, device::remoteGetRecordGenConfigSDK);
        assertEquals(45, device.getDeviceRemoteManager().getRecord().getRecordDur());

        back(main);
        shown(main, RecordHomeFragment.class);
        tapText(main, R.string.motion_config_page_triggered_recording_item);
        shown(main, DeviceConfigRemoteMDRecordingSelFragemnt.class);
        // Switches on the channel at unsorted index 2 in the list of channels a motion alarm
        // records.
        tapRow(main, device.getChannelAtIndexUnsorted(2).getChannelName(), R.id.im_remote_toggle);
        fetch(device, BC_CMD_E.E_BC_CMD_GET_MOTION, channel, channel::remoteGetMotionJni);
        // The choice is stored in the first channel's motion config, as a 1 at index 2 of its
        // record channels.
        assertEquals(1, channel.getChannelRemoteManager().getMDDetector().getRecordChannels()[2]);
    }

    @Test
    public void aBatteryCamerasRecordingLoadsItsPirAndScheduleRecording() throws Exception {
        MainActivity main = openSettings("BAT0REC00001");
        tap(main, R.id.record_setting_item_layout);
        // Loaded once both reads, PIR and schedule, are answered.
        shown(main, RecordHomeFragment.class);
    }
}
