/*
 * Drives the FTP pages of a simulated camera and recorder through the UI, then rereads each
 * setting from the device to prove it was written there. RemoteTestSupport opens the settings and
 * logs in, and the TestApp helpers tap and type. fetch reruns the app's own get call, so the bean
 * on the Device or Channel holds the device's answer. In the camera test the server form is saved
 * first and its test dialog dismissed; only then is the channel's upload switch tapped. The
 * recorder test goes straight to the channel list and switches on the third channel.
 */
package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.save;
import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.tapRow;
import static com.android.bc.TestApp.tapText;
import static com.android.bc.TestApp.type;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.TestFtpDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * FTP upload: the server, tried by the device once saved, and the channels that upload.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {

    @Test
    public void serverSavedIsTestedAndTheCameraUploads() throws Exception {
        MainActivity main = openSettings("IPC0FTP00001");
        Device device = device("IPC0FTP00001");
        Channel channel = device.getChannelAtIndexUnsorted(0);
        tap(main, R.id.more_head_item);
        tapText(main, R.string.remote_config_page_system_section_ftp_item_label);
        shown(main, FTPHomeFragment.class);
        tapText(main, R.string.ftp_upload_settings_page_ftp_settings);
        shown(main, FTPSettingFragment.class);
        type(main, R.id.ftp_setting_server, "ftp.example.com");
        type(main, R.id.ftp_setting_port, "2121");
        type(main, R.id.ftp_setting_user, "cam");
        type(main, R.id.ftp_setting_password, "secret");
        type(main, R.id.ftp_setting_dir, "upload");
        save(main);
        // Saving makes the device try the server, and the result comes back asynchronously. So the
        // test waits until the newest alert dialog is the FTP test dialog before reading its
        // message.
        waitUntil("the test result", () -> ShadowAlertDialog.getLatestAlertDialog() instanceof TestFtpDialog);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.component_ftp_test_success), shadowOf(result).getMessage().toString());
        result.dismiss();

        // Rereads the config from the device rather than trusting the form, so the asserted
        // server, port 2121 and directory are what the device stored.
        fetch(device, BC_CMD_E.E_BC_CMD_GET_FTP, device, device::remoteGetFtpCfgJni);
        assertEquals("ftp.example.com", device.getFtpConfigBean().cServer);
        assertEquals(2121, device.getFtpConfigBean().iPort);
        assertEquals("upload", device.getFtpConfigBean().cRemoteDir);

        // Taps the upload switch in the row labelled with the channel's name, then reads the
        // channel's FTP task back to check it was enabled.
        tapRow(main, channel.getChannelName(), R.id.im_remote_toggle);
        fetch(device, BC_CMD_E.E_BC_CMD_GET_FTPTASK, channel, channel::remoteGetFtpTaskInfoJni);
        assertTrue(channel.getFtpTaskInfoBean().getIsEnable());
    }

    @Test
    public void recorderUploadsTheChannelsSwitchedOn() throws Exception {
        MainActivity main = openSettings("NVR0FTP00001");
        Device device = device("NVR0FTP00001");
        // The third channel in sorted order is the one whose switch is flipped below; the other
        // channels are not touched.
        Channel third = device.getChannelListSorted().get(2);
        tap(main, R.id.more_head_item);
        tapText(main, R.string.remote_config_page_system_section_ftp_item_label);
        shown(main, FTPHomeFragment.class);
        tapText(main, R.string.ftp_upload_settings_page_upload_button);
        shown(main, SetFtpChannelFragment.class);
        tapRow(main, third.getChannelName(), R.id.im_remote_toggle);
        fetch(device, BC_CMD_E.E_BC_CMD_GET_FTPTASK, third, third::remoteGetFtpTaskInfoJni);
        assertTrue(third.getFtpTaskInfoBean().getIsEnable());
    }
}
