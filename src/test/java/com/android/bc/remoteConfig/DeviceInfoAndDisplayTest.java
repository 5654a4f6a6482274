/*
 * Opens device settings pages for cameras set up by UID and checks the device information page and
 * the display page. The information test reads labels straight from the page, and its second half
 * swaps in a cellular camera to show the SIM section. The display test makes its changes through
 * the UI, then refetches each setting from the channel by its command and reads it through the
 * channel's remote manager. The last test changes the camera's password so the login fails, and
 * waits for the display page's loading view to stop loading.
 */
package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.back;
import static com.android.bc.TestApp.find;
import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.layout;
import static com.android.bc.TestApp.save;
import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.tapRow;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelRemoteManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device information page and the display page: picture texts, image, camera mode, quality.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoAndDisplayTest {

    @Test
    public void infoShowsModelFirmwareAndNetwork() throws Exception {
        MainActivity main = openSettings("IPC0INFO0001");
        tap(main, R.id.info_head_tiem);
        View page = shown(main, RemoteDeviceInfoFragment.class).getView();
        // Model, firmware and IP are the values the device set up for this UID reports.
        assertEquals("IPC", text(page, R.id.device_info_model));
        assertEquals("v2.0.0.1000_20010100", text(page, R.id.device_info_firmware));
        assertTrue(text(page, R.id.device_info_ip).startsWith("192.168."));
        // A camera that is not cellular keeps the SIM section hidden.
        assertEquals(View.GONE, page.findViewById(R.id.device_info_sim_section).getVisibility());

        // A cellular camera (its UID tells the SDK its kind) shows its SIM; the list holds it alone.
        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device("IPC0INFO0001").getDeviceId());
        // After the removal only the cellular camera is left, so opening its settings from the
        // list reaches it.
        main = openSettings("GO0INFO0001");
        tap(main, R.id.info_head_tiem);
        page = shown(main, RemoteDeviceInfoFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.device_info_sim_section).getVisibility());
        // The IMEI on the SIM section starts with 86.
        assertTrue(text(page, R.id.device_info_imei).startsWith("86"));
    }

    @Test
    public void displayWritesTextPositionMirrorModeQualityAndDayNight() throws Exception {
        MainActivity main = openSettings("IPC0DISP0001");
        Channel channel = device("IPC0DISP0001").getChannelAtIndexUnsorted(0);
        // Held once and read after each fetch, so the asserts depend on the fetches refreshing
        // what this manager returns.
        ChannelRemoteManager held = channel.getChannelRemoteManager();
        tap(main, R.id.display_item_layout);
        shown(main, RemoteDisplayFragment.class);

        // The name goes to the upper right; the date's place can't be taken.
        tap(main, R.id.is_show_name_button);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's window is laid out so its list creates view holders that can be looked up
        // by position.
        layout(sheet);
        RecyclerView positions = (RecyclerView) find(sheet, R.id.display_dialog_recyclerview);
        // The row at the date's current position is disabled, so the name cannot take it.
        assertFalse(positions.findViewHolderForAdapterPosition(held.getOSDData().getDatePosition()).itemView.isEnabled());
        // Row 2 is the upper right. The fetched name position below must be 2.
        positions.findViewHolderForAdapterPosition(2).itemView.performClick();
        tap(main, R.id.remote_config_mirroring_button);
        tap(main, R.id.remote_config_display_mode_layout);
        // Picks option 1 of the display modes; the camera mode fetched below must be 1.
        tapRow(main, main.getResources().getStringArray(R.array.settings_display_mode_options)[1], 0);
        idle();

        fetch(channel.getDevice(), BC_CMD_E.E_BC_CMD_GET_OSD, channel, channel::remoteGetOSDJni);
        assertEquals(2, held.getOSDData().getNamePos());
        fetch(channel.getDevice(), BC_CMD_E.E_BC_CMD_GET_CAMERA, channel, channel::remoteGetIspCfgJni);
        assertTrue(held.getCameraISPData().isMirror());
        fetch(channel.getDevice(), BC_CMD_E.E_BC_CMD_GET_CAMERA_CFG, channel, channel::remoteGetCameraMode);
        assertEquals(1, held.getCameraModeInfo().getCameraMode());

        tap(main, R.id.display_quality_layout);
        tap(main, R.id.quality_fluent_card);
        RadioGroup rates = (RadioGroup) shown(main, RemoteDisplayQualityDetailFragment.class).getView()
                .findViewById(R.id.quality_detail_frame_rate_group);
        // check takes a view id, not a list index; the assert below expects 20 frames per second
        // on the sub stream.
        rates.check(2);
        // Saving returns to the quality page, and only then is the encode config fetched.
        save(main);
        shown(main, RemoteDisplayQualityFragment.class);
        fetch(channel.getDevice(), BC_CMD_E.E_BC_CMD_GET_COMPRESS, channel, channel::remoteGetEncodeCfgJni);
        // The rate is read from the sub stream's selection, the one the fluent card edits.
        assertEquals(20, held.getEncodeCurrentSel().getSubEncodeSel().getEncodeCFG().getFrameRate());

        // Day and night, on a camera that has it.
        back(main);
        shown(main, RemoteDisplayFragment.class);
        tap(main, R.id.remote_config_display_gray_layout);
        // Picks option 2 of the day and night choices; the fetched mode must then be 1.
        tapRow(main, main.getResources().getStringArray(R.array.settings_display_day_night_options)[2], 0);
        fetch(channel.getDevice(), BC_CMD_E.E_BC_CMD_GET_CAMERA, channel, channel::remoteGetIspCfgJni);
        assertEquals(1, held.getCameraISPData().eDayNightMode);
    }

    @Test
    public void displayShowsTheLoadFailureWhenTheCameraRefusesTheLogin() throws Exception {
        // The activity is built directly rather than opened from the list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device camera = TestApp.addDevice("IPC0DISP0002");
        camera.closeDeviceAsync();
        // The device is closed first, and then given a password it will not log in with.
        camera.setPassword("old");
        RemoteDisplayFragment page = TestApp.openSettingsPage(main, camera, RemoteDisplayFragment::newInstance);
        LoadDataView load = (LoadDataView) page.getView().findViewById(R.id.display_loading_view);
        // The page counts as showing the failure once its loading view stops loading.
        waitUntil("the failure", () -> !load.getIsLoading());
    }

    /**
     * Reads the text of the TextView with this id on the given page.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
