/*
 * Tests the PTZ console of a recorder's camera: camera moves, saved positions (presets) and the
 * cruise through them. openPtz() must run first: it opens the player through LiveViewTest's
 * helpers, stores the activity and the PTZ page in fields the other helpers read, and clears the
 * log. Effects are checked in three places: the channel's preset and cruise lists, the page's
 * views and toasts, and the native PTZ calls logged under the JniAPI tag, which ptzActions()
 * reduces to "action value" pairs. save() and saveCruiseOfDoorAndGate() set up the device through
 * TestApp.ask before the page opens, so the page reads that state back; TestApp.holdQueue keeps
 * the device busy until its latch is counted down.
 */
package com.android.bc.player;

import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.player.LiveViewTest.PLAY_ALL;
import static com.android.bc.player.LiveViewTest.console;
import static com.android.bc.player.LiveViewTest.device;
import static com.android.bc.player.LiveViewTest.layout;
import static com.android.bc.player.LiveViewTest.openFromList;
import static com.android.bc.player.LiveViewTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.Cruise.CruiseItemData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.player.consolefragment.ConsolePTZFragment;
import com.android.bc.player.consolefragment.CruiseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * PTZ of a recorder's camera from the player's console: moves, zoom and focus, saved positions
 * (presets) and the cruise through them.
 */
@RunWith(RobolectricTestRunner.class)
public class PtzTest {
    /**
     * Set by openPtz and read by the helpers that click or look into the player.
     */
    private PlayerActivity mPlayer;
    /**
     * Replaced whenever the PTZ page is opened again, because the new fragment has new views.
     */
    private View mPage;

    @Test
    public void padZoomAndFocusMoveTheCameraUntilReleased() throws Exception {
        Device device = openPtz("NVR00PTZ00001");
        // The page works on the selected camera, shown alone.
        assertEquals(1, LiveViewTest.openCount(device));

        // The touch lands 100 pixels above the pad's centre, which moves the camera up; the
        // release stops it.
        View pad = mPage.findViewById(R.id.ptz_fmg_direction_control);
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, pad.getHeight() / 2f - 100);
        touch(pad, MotionEvent.ACTION_UP, pad.getWidth() / 2f, pad.getHeight() / 2f - 100);
        // Child 2 is the plus side of the zoom control and child 0 the minus side of the focus
        // control.
        press((ViewGroup) mPage.findViewById(R.id.ptz_fmg_zoom_expand), 2);
        press((ViewGroup) mPage.findViewById(R.id.ptz_fmg_focus_expand), 0);
        // Up, stop, zoom in, stop, focus near, stop.
        waitUntil("the camera's moves", () -> ptzActions().equals(Arrays.asList("1 32", "0 32", "9 32", "0 32", "12 32", "0 32")));
    }

    @Test
    public void positionIsSavedGoneToAndDeleted() throws Exception {
        Device device = openPtz("NVR00PTZ00002");
        // With no positions saved yet, the page shows its empty text.
        assertEquals(View.VISIBLE, mPage.findViewById(R.id.no_mark_tv).getVisibility());
        mark("Door");
        // Index 0 of the preset list is id 0, the first free id on a fresh camera.
        waitUntil("the position saved", () -> "Door".equals(device.getChannelById(0).getPTZPresetInfoList().get(0)));

        // The device keeps it: the page opened again reads it back.
        mPage.findViewById(R.id.ptz_fmg_quit).performClick();
        // Lets the quit finish before the PTZ entry is tapped again.
        idle();
        mPlayer.findViewById(R.id.preview_ptz_entry_button).performClick();
        mPage = console(mPlayer, ConsolePTZFragment.class, R.id.ptz_fmg_pt_container);
        RecyclerView positions = positions();
        // The reopened page reads the one position back from the device.
        assertEquals(1, positions.getAdapter().getItemCount());
        // Each logged command here carries the tapped position's preset id as its value, 0 for
        // Door.
        positions.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil("the camera sent there", () -> ptzActions().contains("100 0"));
        // The camera is at a saved position, so it can't be saved again.
        mPage.findViewById(R.id.ptz_fmg_mark).performClick();
        // The mark button is refused while the camera sits at a saved position.
        assertEquals(mPlayer.getString(R.string.live_page_toolbar_ptz_position_has_been_marked), ShadowToast.getTextOfLatestToast());

        // The position the camera is at comes ticked in the delete dialog.
        mPage.findViewById(R.id.edit_position_btn).performClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        // The camera is at preset 0, so row 0 comes checked; saving the dialog deletes it.
        assertTrue(((ListView) delete.findViewById(R.id.position_delete_list)).isItemChecked(0));
        delete.findViewById(R.id.position_delete_save).performClick();
        waitUntil("the position deleted", () -> positions().getAdapter().getItemCount() == 0);
        // Deleting leaves an empty name at the id, which marks the id free again.
        assertEquals("", device.getChannelById(0).getPTZPresetInfoList().get(0));
        assertEquals(View.VISIBLE, mPage.findViewById(R.id.no_mark_tv).getVisibility());
    }

    @Test
    public void cruiseIsEditedSavedAndRun() throws Exception {
        Device device = device("NVR00PTZ00003");
        Channel channel = device.getChannelById(0);
        // Door is saved as id 0 and Gate as id 1 before the page opens.
        save(channel, "Door", "Gate");
        openPtz(device);
        View cruise = openCruise();

        // A stop at the gate, its speed raised by one.
        cruise.findViewById(R.id.cruise_add_btn).performClick();
        // Item 1 of the position picker is Gate, preset id 1.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Dialog edit = ShadowDialog.getLatestDialog();
        // One touch down and up on the plus button raises the speed by one step.
        View faster = edit.findViewById(R.id.speed_add_btn);
        touch(faster, MotionEvent.ACTION_DOWN, 1, 1);
        touch(faster, MotionEvent.ACTION_UP, 1, 1);
        // Tapping outside the editor closes it and keeps the stop as edited.
        edit.findViewById(R.id.blank_space).performClick();
        cruise.findViewById(R.id.cruise_save_btn).performClick();
        waitUntil("the cruise saved", () -> mPlayer.getString(R.string.common_operate_succeed).equals(ShadowToast.getTextOfLatestToast()));

        // Read back from the device.
        cruise.findViewById(R.id.cruise_back_btn).performClick();
        idle();
        // The cruise page is opened afresh, so its stop comes from the device, not from the
        // earlier page.
        cruise = openCruise();
        ListView stops = (ListView) cruise.findViewById(R.id.cruise_list);
        assertEquals(1, stops.getAdapter().getCount());
        assertEquals(1, channel.getPtzCruiseList().get(0).presetId);
        // One step up from where the editor started gives 7, so a new stop starts at speed 6.
        assertEquals(7, channel.getPtzCruiseList().get(0).speed);

        cruise.findViewById(R.id.cruise_run_btn).performClick();
        waitUntil("the cruise started", () -> ptzActions().contains("14 0"));
        // While the cruise runs, the run button offers to stop it.
        assertEquals(mPlayer.getString(R.string.player_cruise_stop), ((TextView) cruise.findViewById(R.id.cruise_run_btn)).getText().toString());
    }

    // ------------------------------------------------------------ rules the jobs rest on

    /**
     * The list shows only named positions, so an item's place is not its preset id.
     */
    @Test
    public void tappedItemSendsTheCameraToItsOwnPresetAmongUnnamedOnes() throws Exception {
        Device device = device("NVR00PTZ00004");
        // Door and Yard are saved under ids 0 and 2, id 1 is left free, so the list shows Door
        // then Yard and list item 1 must send preset id 2.
        save(device.getChannelById(0), "Door", "", "Yard");
        openPtz(device);
        positions().findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil("the camera sent there", () -> ptzActions().contains("100 2"));
    }

    @Test
    public void tappedItemSendsTheCameraToItsOwnPresetWhileAPositionIsBeingSaved() throws Exception {
        Device device = device("NVR00PTZ00007");
        save(device.getChannelById(0), "Door", "", "Yard");
        openPtz(device);
        // The camera is busy with an earlier command, so "Porch" waits to be saved under id 1.
        CountDownLatch busy = TestApp.holdQueue(device);
        mark("Porch");
        // The waiting Porch already sits at list item 1, so item 2 is Yard, whose preset id stays
        // 2.
        positions().findViewHolderForAdapterPosition(2).itemView.performClick();
        // Releases the queue so the held commands, then the goto, reach the camera.
        busy.countDown();
        waitUntil("the camera sent there", () -> ptzActions().contains("100 2"));
    }

    @Test
    public void positionIsSavedUnderTheFreeIdAndRefusedWhenNoneIsLeft() throws Exception {
        Device device = device("NVR00PTZ00005");
        Channel channel = device.getChannelById(0);
        String[] names = new String[16];
        // Ids 0 to 15 all get names except id 5, which is the only free id.
        for (int id = 0; id < 16; id++) {
            names[id] = id == 5 ? "" : "P" + id;
        }
        save(channel, names);
        openPtz(device);
        mark("Porch");
        // Porch takes the only free id, 5.
        waitUntil("the position saved", () -> "Porch".equals(channel.getPTZPresetInfoList().get(5)));
        mark("Shed");
        // Every id is now used, so the second mark is refused without a device answer and idle is
        // enough.
        idle();
        // The refusal toast names the position that could not be saved.
        assertEquals(String.format(mPlayer.getString(R.string.live_page_toolbar_set_position_failed), "Shed"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cruiseLeavesOutStopsWhosePositionIsNoLongerSaved() throws Exception {
        Device device = device("NVR00PTZ00006");
        Channel channel = device.getChannelById(0);
        saveCruiseOfDoorAndGate(device, channel);
        // Clears Door's name on the device directly, after the cruise that stops there was saved.
        assertEquals("success", TestApp.ask(device, channel, BC_CMD_E.E_BC_CMD_SET_PTZ_PRESET, () -> channel.remoteSetPtzPresetJni(0, "")));
        openPtz(device);
        ListView stops = (ListView) openCruise().findViewById(R.id.cruise_list);
        assertEquals(1, stops.getAdapter().getCount());
        // Only the Gate stop is left, since Door's preset is no longer saved.
        assertEquals("Gate", ((Map<?, ?>) stops.getAdapter().getItem(0)).get("name"));
    }

    @Test
    public void stopClosedAfterAnotherWasDeletedStaysInTheCruise() throws Exception {
        Device device = device("NVR00PTZ00008");
        Channel channel = device.getChannelById(0);
        saveCruiseOfDoorAndGate(device, channel);
        openPtz(device);
        ListView stops = (ListView) openCruise().findViewById(R.id.cruise_list);
        // Opens the editor of stop 0, Door, and deletes it.
        stops.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
        idle();
        // After the delete Gate has moved to place 0, so this opens Gate's editor.
        stops.performItemClick(null, 0, 0);
        // Closing Gate's editor must keep Gate, so one stop is left.
        ShadowDialog.getLatestDialog().findViewById(R.id.blank_space).performClick();
        idle();
        assertEquals(1, stops.getAdapter().getCount());
        assertEquals("Gate", ((Map<?, ?>) stops.getAdapter().getItem(0)).get("name"));
    }

    @Test
    public void cruiseLeftBeforeTheCameraAnswersTakesNoAnswer() throws Exception {
        Device device = device("NVR00PTZ00009");
        Channel channel = device.getChannelById(0);
        saveCruiseOfDoorAndGate(device, channel);
        openPtz(device);
        // The cruise page's read waits in the device's queue.
        CountDownLatch busy = TestApp.holdQueue(device);
        mPage.findViewById(R.id.cruise_entry_btn).performClick();
        // The page is left as soon as it shows, before the camera has answered its read.
        console(mPlayer, CruiseFragment.class, R.id.cruise_list).findViewById(R.id.cruise_back_btn).performClick();
        idle();
        // Releases the queue; the read's answer arrives with no cruise page left to take it.
        busy.countDown();
        // The camera answers in turn, so the cruise's answer is in before this one.
        assertEquals("success", TestApp.ask(device, channel, BC_CMD_E.E_BC_CMD_GET_PTZ_PRESET, channel::remoteGetPtzPresetJni));
    }

    // ------------------------------------------------------------ steps

    private Device openPtz(String uid) throws Exception {
        // Adds and sets up the device, then opens its PTZ page.
        Device device = device(uid);
        openPtz(device);
        return device;
    }

    /**
     * The recorder's player from the list, then its PTZ page once the positions are read.
     */
    private void openPtz(Device device) throws Exception {
        mPlayer = openFromList(device, PLAY_ALL).get();
        // The PTZ entry shows only for a camera that supports PTZ.
        assertEquals(View.VISIBLE, mPlayer.findViewById(R.id.preview_ptz_entry_layout).getVisibility());
        mPlayer.findViewById(R.id.preview_ptz_entry_button).performClick();
        // The pan-tilt container shows once the page has read the positions.
        mPage = console(mPlayer, ConsolePTZFragment.class, R.id.ptz_fmg_pt_container);
        // Clears logs so ptzActions() counts only commands sent after the page opened.
        ShadowLog.clear();
    }

    private View openCruise() throws Exception {
        // Waits for the cruise page's list, then for its loading view to hide, which happens once
        // the device has answered.
        mPage.findViewById(R.id.cruise_entry_btn).performClick();
        View cruise = console(mPlayer, CruiseFragment.class, R.id.cruise_list);
        waitUntil("the cruise read", () -> cruise.findViewById(R.id.cruise_load_view).getVisibility() == View.GONE);
        return cruise;
    }

    /** Marks the camera's position under the name typed in the dialog. */
    private void mark(String name) {
        // Opens the name dialog, types the name into its one text field and confirms; idle lets
        // the save be queued.
        mPage.findViewById(R.id.ptz_fmg_mark).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) LiveViewTest.find(dialog.getWindow().getDecorView(), EditText.class)).setText(name);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private RecyclerView positions() {
        // Laid out before use, since findViewHolderForAdapterPosition returns null for rows that
        // were never bound.
        RecyclerView positions = (RecyclerView) mPage.findViewById(R.id.preset_position_pick_view);
        layout(positions);
        return positions;
    }

    /** Holds an expand button's side (0 minus, 2 plus) after opening it, then lets go. */
    private static void press(ViewGroup expandButton, int side) {
        // Child 1, the middle, opens the control so its sides take touches.
        expandButton.getChildAt(1).performClick();
        touch(expandButton.getChildAt(side), MotionEvent.ACTION_DOWN, 1, 1);
        touch(expandButton.getChildAt(side), MotionEvent.ACTION_UP, 1, 1);
    }

    /**
     * Saves positions on the camera by id, as the PTZ page does; an empty name leaves the id free.
     */
    private static void save(Channel channel, String... names) throws Exception {
        // The presets are read first, so the channel holds the list that the sets below write
        // into.
        Device device = channel.getDevice();
        assertEquals("success", TestApp.ask(device, channel, BC_CMD_E.E_BC_CMD_GET_PTZ_PRESET, channel::remoteGetPtzPresetJni));
        for (int id = 0; id < names.length; id++) {
            // A copy of the loop index, since the lambda needs a value that does not change.
            int preset = id;
            // Empty names are skipped rather than sent, so their ids stay free.
            if (!names[id].isEmpty()) {
                assertEquals("success", TestApp.ask(device, channel, BC_CMD_E.E_BC_CMD_SET_PTZ_PRESET,
                        () -> channel.remoteSetPtzPresetJni(preset, names[preset])));
            }
        }
    }

    /** Saves the positions "Door" and "Gate" and a cruise that stops at both. */
    private static void saveCruiseOfDoorAndGate(Device device, Channel channel) throws Exception {
        save(channel, "Door", "Gate");
        // Two stops, preset ids 0 and 1 (Door and Gate), each at speed 6 with time 1.
        List<CruiseItemData> route = new ArrayList<>();
        for (int id = 0; id < 2; id++) {
            CruiseItemData stop = new CruiseItemData();
            stop.presetId = id;
            stop.speed = 6;
            stop.time = 1;
            route.add(stop);
        }
        assertEquals("success", TestApp.ask(device, channel, BC_CMD_E.E_BC_CMD_SET_PTZ_CRUISE, () -> channel.remoteSetPtzCruiseJni(route)));
    }

    /** "action value" of each PTZ command the camera carried out. */
    private static List<String> ptzActions() {
        // Only log lines starting with the nativePtzControl prefix count; the regex keeps the two
        // numbers after "action" and "value", so a line ending in "action 9 value 32" becomes "9
        // 32".
        List<String> actions = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JniAPI")) {
            if (item.msg.startsWith("(nativePtzControl)")) {
                actions.add(item.msg.replaceAll(".* action (\\d+) value (\\d+)", "$1 $2"));
            }
        }
        return actions;
    }
}
