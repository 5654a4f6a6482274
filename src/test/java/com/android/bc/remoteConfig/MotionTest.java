/*
 * Exercises a recorder channel's motion settings through the settings page and its sub-pages. It
 * then rereads the motion config, zone and sensitivities from the device with fetch to check what
 * was stored. The first test picks the second channel in the channel strip, so every write must
 * land on that channel and not the first. It walks the zone, alarm type and sensitivity pages in
 * turn, and each save returns to the motion home page before the next page opens. The other tests
 * check that switching motion off shortens the home list, and that flipping the by-period switch
 * there and back keeps the single sensitivity.
 */
package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.find;
import static com.android.bc.TestApp.layout;
import static com.android.bc.TestApp.save;
import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.slide;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.tapRow;
import static com.android.bc.TestApp.tapText;
import static com.android.bc.TestApp.top;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCSeekBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Motion detection of the channel chosen on the settings page: on and off, sensitivity (all
 * together and by period), zone and what triggers the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionTest {

    @Test
    public void motionOfTheChosenChannelOffAndOnZoneAlarmTypeAndSensitivity() throws Exception {
        MainActivity main = openSettings("NVRRF0MD0001");
        Device device = device("NVRRF0MD0001");
        Channel first = device.getChannelListSorted().get(0);
        Channel second = device.getChannelListSorted().get(1);
        View home = top(main).getView();
        RecyclerView channels = (RecyclerView) find(home, R.id.chanenel_hScrollView);
        layout(home);
        // Choosing adapter position 1 makes the second sorted channel current and the page
        // reloads; the more button being enabled again marks that load as done.
        channels.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil("reloaded", () -> home.findViewById(R.id.more_head_item).isEnabled());

        tap(main, R.id.md_setting_item_layout);
        shown(main, MotionHomeFragment.class);
        String enable = main.getString(R.string.common_enable);
        tapRow(main, enable, R.id.im_remote_toggle);
        // Both channels are reread: the second must be off and the first still on, which shows the
        // switch wrote only to the chosen channel.
        fetch(device, BC_CMD_E.E_BC_CMD_GET_MOTION, second, second::remoteGetMotionJni);
        assertFalse(second.getChannelRemoteManager().getMDDetector().getIsEnable());
        fetch(device, BC_CMD_E.E_BC_CMD_GET_MOTION, first, first::remoteGetMotionJni);
        assertTrue(first.getChannelRemoteManager().getMDDetector().getIsEnable());
        tapRow(main, enable, R.id.im_remote_toggle);
        // Turned back on so that the zone, alarm type and sensitivity pages below work on an
        // enabled detector.
        waitUntil("motion on", () -> second.getChannelRemoteManager().getMDDetector().getIsEnable());

        tapText(main, R.string.alarm_settings_alarm_area_page_title);
        shown(main, AlarmZoneSettingFragment.class);
        // Clearing the zone and saving must leave every cell of the motion area, reread below, at
        // 0.
        tap(main, R.id.alarm_zone_clear);
        save(main);
        shown(main, MotionHomeFragment.class);
        // Offered by a recorder with a PIR sensor.
        tapText(main, R.string.motion_config_page_trigger_alarm);
        shown(main, AlarmTypeSelFragment.class);
        tapRow(main, main.getString(R.string.alarm_type_page_motion_and_pir), 0);
        shown(main, MotionHomeFragment.class);

        fetch(device, BC_CMD_E.E_BC_CMD_GET_MOTION, second, second::remoteGetMotionJni);
        assertTrue(second.getChannelRemoteManager().getMDDetector().getIsEnable());
        // Choosing motion and PIR on the alarm type page is expected to store usePIR as 1.
        assertEquals(1, second.getChannelRemoteManager().getMDDetector().getUsePIR());
        fetch(device, BC_CMD_E.E_BC_CMD_GET_MOTION_AREA, second, second::remoteGetMotionAreaJni);
        for (byte cell : second.getChannelRemoteManager().getMotionArea()) {
            assertEquals(0, cell);
        }

        tapText(main, R.string.motion_config_page_sensitivity_item);
        shown(main, MdSensitivityFragment.class);
        slide(main, R.id.common_md_sensitivity_seek_bar, 40);
        save(main);
        shown(main, MotionHomeFragment.class);
        fetch(device, BC_CMD_E.E_BC_CMD_GET_MOTION, second, second::remoteGetMotionJni);
        // The stored sensitivity is expected to be 51 minus the slider position. Sliding to 40
        // gives 11, kept in the first sensitivity entry.
        assertEquals(51 - 40, second.getChannelRemoteManager().getMDDetector().getSensitivities().get(0).getSensitivity());

        // By period: the switch lists the four periods and the last one is given its own value.
        tapText(main, R.string.motion_config_page_sensitivity_item);
        shown(main, MdSensitivityFragment.class);
        tap(main, R.id.im_remote_toggle);
        RecyclerView periods = (RecyclerView) find(top(main).getView(), R.id.md_sensitivity_items);
        layout(top(main).getView());
        // Opens the value card at adapter position 7; its result is read back at sensitivity index
        // 3, the last of the four periods.
        periods.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.sensitivity_value_card_view).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        BCSeekBar bar = (BCSeekBar) find(sheet, R.id.select_sensitivity_seek_bar);
        ((BCSeekBar.OnSeekBarChangeListener) ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener"))
                .onProgressChanged(bar, 10, true);
        // The listener is handed progress 10 as if it came from the user, then OK confirms the
        // sheet, so that period is expected to store 51 - 10 = 41.
        find(sheet, R.id.select_sensitivity_ok).performClick();
        save(main);
        shown(main, MotionHomeFragment.class);
        fetch(device, BC_CMD_E.E_BC_CMD_GET_MOTION, second, second::remoteGetMotionJni);
        assertEquals(51 - 10, second.getChannelRemoteManager().getMDDetector().getSensitivities().get(3).getSensitivity());
        // The third period was not edited and still holds 11, the single value saved before the
        // switch came on.
        assertEquals(51 - 40, second.getChannelRemoteManager().getMDDetector().getSensitivities().get(2).getSensitivity());
    }

    @Test
    public void motionOffHidesTheRowsThatNeedItAndOnShowsThemAgain() throws Exception {
        MainActivity main = openSettings("NVRRF0MD0002");
        tap(main, R.id.md_setting_item_layout);
        shown(main, MotionHomeFragment.class);
        RecyclerView rows = (RecyclerView) find(top(main).getView(), R.id.rcy_md);
        // Row count with motion on, the baseline that both waits compare against.
        int all = rows.getAdapter().getItemCount();
        String enable = main.getString(R.string.common_enable);
        tapRow(main, enable, R.id.im_remote_toggle);
        // Switching off must drop the rows that only apply with motion on; switching on again must
        // restore exactly the same number.
        waitUntil("the rows hidden", () -> rows.getAdapter().getItemCount() < all);
        tapRow(main, enable, R.id.im_remote_toggle);
        waitUntil("the rows back", () -> rows.getAdapter().getItemCount() == all);
    }

    @Test
    public void sensitivityByPeriodSwitchedBackToOneValueKeepsIt() throws Exception {
        MainActivity main = openSettings("NVRRF0MD0003");
        Device device = device("NVRRF0MD0003");
        tap(main, R.id.md_setting_item_layout);
        shown(main, MotionHomeFragment.class);
        // No channel is picked in this test, so the channel the page works on is taken from the
        // app's current global channel.
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        // The first sensitivity as loaded, taken before the switch is flipped on, straight back
        // off, and saved.
        int stored = channel.getChannelRemoteManager().getMDDetector().getSensitivities().get(0).getSensitivity();
        tapText(main, R.string.motion_config_page_sensitivity_item);
        shown(main, MdSensitivityFragment.class);
        tap(main, R.id.im_remote_toggle);
        tap(main, R.id.im_remote_toggle);
        save(main);
        shown(main, MotionHomeFragment.class);
        fetch(device, BC_CMD_E.E_BC_CMD_GET_MOTION, channel, channel::remoteGetMotionJni);
        assertEquals(stored, channel.getChannelRemoteManager().getMDDetector().getSensitivities().get(0).getSensitivity());
    }
}
