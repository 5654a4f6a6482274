/*
 * Taps through the more-settings pages from the main activity, then asks the device for its
 * settings again with fetch and compares what comes back with what was chosen. fetch takes the
 * device, the command it waits on, the object the answer is for, and the call that sends the
 * command. The clock test first writes a known wrong clock to the device, so the effect of syncing
 * can be seen. The upgrade test compares the firmware version before and after.
 */
package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.tapText;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.openFromList;
import static com.android.bc.remoteConfig.RemoteTestSupport.setUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.bc.TestApp;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * More settings: the device's date and time, its video standard and its online upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedTest {

    @Test
    public void clockIsSetToThePhoneAndTo24HoursAndTheStandardToNtsc() throws Exception {
        final Device device = setUp("IPC0TIME0001");
        // January 1, 2001 in 12-hour format, written before any page opens, so both the sync and
        // the format toggle have something to change.
        final BCSYSGeneral wrong = new BCSYSGeneral();
        wrong.mYear = 2001;
        wrong.mMonth = 1;
        wrong.mDay = 1;
        wrong.mTimeFormat = BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12;
        fetch(device, BC_CMD_E.E_BC_CMD_SET_SYS, device, () -> device.remoteSetSysGeneralCfgJni(wrong));
        MainActivity main = openFromList();
        tap(main, R.id.more_head_item);
        tapText(main, R.string.remote_config_page_system_section_date_and_time_item_label);
        final TextView time = (TextView) shown(main, DateAndTimeFragment.class).getView().findViewById(R.id.date_time_device_time);
        // The page shows the date seeded above, so what it displays comes from the device.
        assertTrue(time.getText().toString().startsWith("2001-01-01"));
        tap(main, R.id.date_time_sync_button);
        // Any year other than 2001 counts as synced. The year itself is checked after the fetch
        // below.
        waitUntil("the clock set", () -> !time.getText().toString().startsWith("2001"));
        // Flips the format seeded as 12-hour; the assert below expects 24-hour.
        tap(main, R.id.im_remote_toggle);

        fetch(device, BC_CMD_E.E_BC_CMD_GET_SYS, device, device::remoteGetSysGeneralCfgJni);
        BCSYSGeneral general = device.getDeviceRemoteManager().getSysGeneral();
        // The device's year must match the phone's current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), general.mYear);
        assertEquals(BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_24, general.mTimeFormat);

        // Goes back to the more-settings list, where the video standard row is.
        TestApp.back(main);
        tapText(main, R.string.remote_config_page_system_section_video_standard_item_label);
        tapText(main, R.string.video_standard_page_ntsc_label);
        // Choosing NTSC returns to the advanced settings page, and only then is the standard
        // fetched.
        shown(main, AdvancedSettingFragment.class);
        fetch(device, BC_CMD_E.E_BC_CMD_GET_SYS, device, device::remoteGetSysGeneralCfgJni);
        assertEquals(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC, device.getDeviceRemoteManager().getSysGeneral().mVideStandard);
    }

    @Test
    public void onlineUpgradeShowsTheNewFirmware() throws Exception {
        MainActivity main = RemoteTestSupport.openSettings("NVR0NAS00001");
        Device device = device("NVR0NAS00001");
        // The version is read before the upgrade, so a change can be asserted at the end.
        String old = device.getFirmwareVer();
        tap(main, R.id.more_head_item);
        tapText(main, R.string.remote_config_page_system_section_upgrade_item_title);
        final TextView state = (TextView) shown(main, NasAutoUpgradeFragment.class).getView().findViewById(R.id.nas_upgrade_state);
        tap(main, R.id.nas_upgrade_button);
        // Waits until the state text shows the upgrade-complete string.
        waitUntil("upgraded", () -> state.getText().toString().equals(main.getString(R.string.common_view_upgrade_complete)));

        fetch(device, BC_CMD_E.E_BC_CMD_GET_VERSION, device, device::remoteGetSystemVersionJni);
        String now = device.getDeviceRemoteManager().getSystemInfo().getFwVer();
        // The fetched version must differ from the old one and must also be the one the page
        // shows.
        assertTrue(!now.equals(old));
        assertEquals(now, ((TextView) main.findViewById(R.id.nas_upgrade_version)).getText().toString());
    }
}
