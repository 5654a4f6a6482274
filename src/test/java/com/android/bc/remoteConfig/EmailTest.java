/*
 * Drives the e-mail alert pages from the settings of a camera set up by UID, then fetches the
 * e-mail config and the e-mail task from the device and compares them with what was typed and
 * chosen. The first test switches alerts on with no sender set and goes through the first-time
 * setup, including its own SMTP server. The second seeds a full config and an enabled task with
 * get-then-set fetches, then edits the schedule and a second recipient, opens the help page, and
 * checks the test mail sent when the settings page is left.
 */
package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.back;
import static com.android.bc.TestApp.save;
import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.tapRow;
import static com.android.bc.TestApp.tapText;
import static com.android.bc.TestApp.type;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.openFromList;
import static com.android.bc.remoteConfig.RemoteTestSupport.openSettings;
import static com.android.bc.remoteConfig.RemoteTestSupport.setUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * E-mail alerts: the first setup when they are switched on, then the settings page with its
 * recipients, help, test and schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {

    @Test
    public void switchingAlertsOnWithoutASenderRunsTheFirstSetup() throws Exception {
        MainActivity main = openSettings("IPC0MAIL0001");
        Device device = device("IPC0MAIL0001");
        tap(main, R.id.email_item_layout);
        shown(main, RemoteEmailFragment.class);
        // With no sender set, switching alerts on opens the first-time setup instead of just
        // enabling them.
        tap(main, R.id.switch_button);
        shown(main, RemoteEmailFirstTimeSettingFragment.class);
        tap(main, R.id.email_first_time_server_layout);
        shown(main, RemoteEmailServerFragment.class);
        // A server of its own (none is set yet, which counts as one): its row opens the editor.
        tapText(main, R.string.email_server_page_other_server);
        shown(main, RemoteUseOtherEmailServerFragment.class);
        // The port is typed as text, and the config also returns it as the string "587".
        type(main, R.id.email_other_server_edit, "smtp.example.com");
        type(main, R.id.email_other_port_edit, "587");
        save(main);
        shown(main, RemoteEmailServerFragment.class);
        // Goes back from the server list to the first-time setup page.
        back(main);
        tap(main, R.id.email_first_time_attachment_layout);
        // Attaching video is stored as attach type 2.
        tapText(main, R.string.email_attach_page_attach_video_item);
        tap(main, R.id.email_first_time_interval_layout);
        // The row label comes from the same helper the page uses: the text for 600 seconds, the
        // interval asserted below.
        tapRow(main, DeviceRemoteManager.getEmailIntervalString(600), 0);
        type(main, R.id.email_first_time_sender_address, "cam@gmail.com");
        type(main, R.id.email_first_time_password, "secret");
        type(main, R.id.email_first_time_recipient, "me@example.com");
        save(main);
        shown(main, RemoteEmailFragment.class);

        fetch(device, BC_CMD_E.E_BC_CMD_GET_EMAIL, device, device::remoteGetEmailCfgJni);
        EmailInfo info = device.getDeviceRemoteManager().getEmailInfo();
        assertEquals("smtp.example.com", info.getSMTPServer());
        assertEquals("587", info.getSMTPPort());
        assertEquals("cam@gmail.com", info.getSenderAddress());
        assertEquals("me@example.com", info.getRecAdd1());
        // 2 is the attach type that the video choice above gives.
        assertEquals(2, info.getAttachType());
        assertEquals(600, info.getInterval());
        Channel channel = device.getChannelAtIndexUnsorted(0);
        fetch(device, BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK, channel, channel::remoteGetEmailTaskInfoJni);
        // Finishing the first-time setup also turns the e-mail task on.
        assertTrue(channel.getChannelRemoteManager().getEmailTaskInfo().getIsEnable());
    }

    @Test
    public void settingsPageEditsRecipientsHasHelpTestsOnLeavingAndASchedule() throws Exception {
        final Device device = setUp("IPC0MAIL0002");
        final Channel channel = device.getChannelAtIndexUnsorted(0);
        // Each setting is fetched from the device before it is set.
        fetch(device, BC_CMD_E.E_BC_CMD_GET_EMAIL, device, device::remoteGetEmailCfgJni);
        fetch(device, BC_CMD_E.E_BC_CMD_SET_EMAIL, device, () -> device.remoteSetEmailCfgJni(true, EmailInfo.GMAIL_SERVER,
                465, "cam@gmail.com", "secret", "me@example.com", "", "", 1, 300, false, 0, "cam"));
        fetch(device, BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK, channel, channel::remoteGetEmailTaskInfoJni);
        fetch(device, BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK, channel, () -> channel.remoteSetEmailTaskInfoJni(true));
        MainActivity main = openFromList();
        tap(main, R.id.email_item_layout);
        shown(main, RemoteEmailFragment.class);

        tap(main, R.id.remote_config_email_schedule_layout);
        // Edits day 2 with the disable button. The table is laid out 24 slots per day, so day 2 at
        // hour 10 is slot 2 * 24 + 10 = 58, which must then hold the invalid value.
        ScheduleTest.editDay(main, 2, R.id.trigger_disable_btn, -1);
        fetch(device, BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK, channel, channel::remoteGetEmailTaskInfoJni);
        assertEquals(channel.getChannelRemoteManager().getEmailTaskInfo().getInvalid(),
                channel.getChannelRemoteManager().getEmailTaskInfo().getTimeTable()[2 * 24 + 10]);
        back(main);
        shown(main, RemoteEmailFragment.class);
        tap(main, R.id.remote_config_email_setting_layout);
        shown(main, RemoteEmailSettingFragment.class);
        // The no-mail link opens the help page, and going back returns to the settings page.
        tap(main, R.id.no_mail_received_textview);
        shown(main, RemoteEmailHelpFragment.class);
        back(main);
        shown(main, RemoteEmailSettingFragment.class);
        tap(main, R.id.remote_config_email_setting_not_empty_recipient_card);
        // The second recipient's field; the fetch below reads it back as recipient 2.
        type(main, R.id.second_item_editText, "you@example.com");
        save(main);
        shown(main, RemoteEmailSettingFragment.class);
        fetch(device, BC_CMD_E.E_BC_CMD_GET_EMAIL, device, device::remoteGetEmailCfgJni);
        assertEquals("you@example.com", device.getDeviceRemoteManager().getEmailInfo().getRecAdd2());

        // Leaving with a sender and recipients sends a test mail and says so.
        TestApp.Answers test = new TestApp.Answers();
        // The answers are registered for the e-mail test command on this device before the page is
        // left, so the reply that follows leaving is recorded.
        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_EMAILTEST, device, test);
        back(main);
        // Leaving shows a dialog with the sending-mail message.
        assertEquals(main.getString(R.string.email_settings_page_send_email_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv)).getText().toString());
        waitUntil("the test mail", () -> !test.calls.isEmpty());
        // The first recorded answer to the test mail is "success".
        assertEquals("success", test.calls.get(0));
    }
}
