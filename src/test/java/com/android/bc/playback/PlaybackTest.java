/*
 * Each test adds a device, opens PlayerActivity on it through an intent, taps the playback entry,
 * and waits for the console playback page. The tests then check today's file list, the calendar's
 * recording days, picking an earlier day, playing and seeking within a file, and a camera with
 * recording turned off. openPlayback fills the shared fields that the tests and helpers read, so
 * it must run first in every test. The cloud server is started once for the class and stopped
 * after it, and the searched-days cache is cleared before each test.
 */
package com.android.bc.playback;

import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.player.BCPlayerFragment;
import com.android.bc.player.PlaybackControllerProvider;
import com.android.bc.player.consolefragment.ConsolePlaybackFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.IntSupplier;

/**
 * Playback of a simulated camera's recordings: its record schedule made one file an hour since the
 * camera was installed, three days ago.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Shared by every test in the class; it is started once in startCloud and stopped in
     * stopCloud.
     */
    private static CloudServer sCloud;
    /**
     * These five fields are filled by openPlayback and stay null until it runs.
     */
    private PlayerActivity mPlayer;
    private BCPlayerFragment mPlayerFragment;
    private ConsolePlaybackFragment mPage;
    private PlaybackControllerProvider mController;
    private Channel mChannel;

    /** The app asks the cloud for news at start: the cloud stand-in answers. */
    @BeforeClass
    public static void startCloud() throws Exception {
        sCloud = TestApp.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        sCloud.stop();
    }

    /**
     * Each test is a new start of the app: no day's files are kept from an earlier test's camera,
     * which had the same device id, so the files shown come from this camera's own search.
     */
    @Before
    public void forgetSearchedDays() {
        GlobalAppManager.getInstance().getPlaybackFilesCache().clear();
    }

    @Test
    public void opensPlaybackForAChannelWithTodaysFiles() throws Exception {
        openPlayback("IPC00PBOPEN01");
        assertTrue(mPlayerFragment.getIsWorkingForPlayback());
        assertEquals(View.VISIBLE, mPage.getView().findViewById(R.id.rl_container_playback).getVisibility());
        waitForFiles();
        List<RemoteFileInfo> files = mController.getShowingFileList();
        // There is one file per hour up to the current hour, inclusive. At 14:20, hours 0 to 14
        // give 15 files.
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, files.size());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), files.get(0).getFileStartTime().get(Calendar.DAY_OF_YEAR));
        // The list's adapter must show every file the controller holds.
        assertEquals(files.size(), fileList().getAdapter().getItemCount());
    }

    @Test
    public void calendarMarksTheDaysWithRecordings() throws Exception {
        openPlayback("IPC00PBDAYS01");
        final ViewGroup calendar = openCalendar();
        Calendar today = Calendar.getInstance();
        final List<Integer> expected = new ArrayList<>();
        // Days from three back up to today are expected, but only those in the current month,
        // which is the month the calendar shows. On the 2nd of a month after a 31-day month, the
        // 30th and 31st are dropped, leaving [1, 2].
        for (int back = 3; back >= 0; back--) {
            Calendar day = (Calendar) today.clone();
            day.add(Calendar.DAY_OF_MONTH, -back);
            if (day.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                expected.add(day.get(Calendar.DAY_OF_MONTH));
            }
        }
        // The month's marks arrive after the dialog opens, so the enabled days are polled until
        // they match.
        waitUntil("the month's recording days", () -> expected.equals(enabledDays(calendar)));
    }

    @Test
    public void pickedDayShowsItsFilesInTheListAndOnTheTimeBar() throws Exception {
        openPlayback("IPC00PBPICK01");
        waitForFiles();
        ViewGroup calendar = openCalendar();
        final Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // If yesterday falls in the previous month, the calendar first moves back a month with
        // last_button.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            calendarDialog().getView().findViewById(R.id.last_button).performClick();
        }
        final String day = String.valueOf(yesterday.get(Calendar.DAY_OF_MONTH));
        // The cell is polled until it exists and is enabled, because the day marks arrive
        // asynchronously.
        waitUntil("yesterday marked", () -> dayCell(calendar, day) != null && dayCell(calendar, day).isEnabled());
        dayCell(calendar, day).performClick();
        calendarDialog().getView().findViewById(R.id.done_btn).performClick();
        idle();

        // All four conditions are needed, since today's list alone would already satisfy a
        // successful refresh and a non-empty list.
        waitUntil("yesterday's files", () -> mController.getPickedDate().get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)
                && mController.getFileRefreshState() == PlaybackController.REFRESH_MODE.REFRESH_SUCCEED
                && !mController.getShowingFileList().isEmpty() && mController.getShowingFileList().get(0)
                .getFileStartTime().get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR));
        List<RemoteFileInfo> files = mController.getShowingFileList();
        // A full past day gives 24 hourly files, the first starting at hour 0.
        assertEquals(24, files.size());
        assertEquals(0, files.get(0).getFileStartTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), files.get(0).getFileStartTime().get(Calendar.DAY_OF_YEAR));
        assertEquals(24, fileList().getAdapter().getItemCount());
    }

    @Test
    public void playsAFileAndSeeksWithinIt() throws Exception {
        openPlayback("IPC00PBPLAY01");
        waitForFiles();
        // The day's first file is selected; the play button plays it.
        final RemoteFileInfo file = mController.getCurrentFile();
        assertEquals(mController.getShowingFileList().get(0), file);
        mPlayer.findViewById(R.id.player_toolbar_play).performClick();
        idle();
        // The camera's frames move the time on from the file's start.
        final long start = file.getFileStartTime().getTimeInMillis();
        // A playback status of 6 on the channel, together with the time having moved at least a
        // second past the file's start, shows that frames are arriving.
        waitUntil("frames", () -> mChannel.getPlaybackStatus() == 6 && mController.getCurrentTime().getTimeInMillis() >= start + 1000);

        // Dragging the progress bar to the middle of the file and letting go.
        final Calendar target = (Calendar) file.getFileStartTime().clone();
        // The target is the file's midpoint. For a one-hour file that is 1,800,000 ms after the
        // start, an offset that fits in an int.
        target.add(Calendar.MILLISECOND, (int) ((file.getFileEndTime().getTimeInMillis() - start) / 2));
        // Seek start, new time, and seek end follow the order of a drag and release. The target is
        // cloned each time it is handed over, so the controller never holds the very object
        // compared below.
        mController.onSeekStateChanged(true, mController.getCurrentTime());
        mController.setCurrentTime((Calendar) target.clone());
        mController.onSeekStateChanged(false, mController.getCurrentTime());
        // 1600 ms of main-looper time pass before the check, letting any delayed work posted by
        // the seek run.
        idleFor(1600);
        // The device's playback open time equal to the target shows that playback was reopened
        // from the seek point and has moved on by a second.
        waitUntil("playing from the middle", () -> mChannel.getDevice().getCurPlaybackOpenTime() != null
                && mChannel.getDevice().getCurPlaybackOpenTime().equals(target)
                && mController.getCurrentTime().getTimeInMillis() >= target.getTimeInMillis() + 1000);
        assertEquals(file, mController.getCurrentFile());
        assertTrue(mChannel.getIsPlaybackInOpen());
    }

    @Test
    public void aDayWithoutRecordingsSaysSo() throws Exception {
        final Device device = TestApp.addDevice("IPC00PBNONE01");
        // The remote managers are created before the schedule is read and written through the
        // channel.
        device.initRemoteManagerOfDeviceAndChannels();
        final Channel channel = device.getChannelById(0);
        // The camera's record schedule is turned off, so it has recorded nothing.
        ask(device, channel, BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, channel::remoteGetRecordTaskInfoJni);
        ask(device, channel, BC_CMD_E.E_BC_CMD_SET_RECORDSCHED, () -> channel.remoteSetRecordTaskInfoJni(false));

        openPlayback(device);
        // NO_FILE is the refresh state for a search that found nothing.
        waitUntil("the search", () -> mController.getFileRefreshState() == PlaybackController.REFRESH_MODE.NO_FILE);
        assertTrue(mController.getShowingFileList().isEmpty());
        View load = mPage.getView().findViewById(R.id.playback_load_view);
        assertEquals(View.VISIBLE, load.getVisibility());
        String text = ((TextView) load.findViewById(R.id.load_data_text)).getText().toString();
        // Either message is accepted, because the page may report no files for the day or for the
        // whole month.
        assertTrue(text, text.equals(mPage.getString(R.string.remote_playback_choose_file_bar_refresh_no_file))
                || text.equals(mPage.getString(R.string.remote_playback_choose_file_bar_refresh_no_file_this_month)));
    }

    private void openPlayback(String uid) throws Exception {
        openPlayback(TestApp.addDevice(uid));
    }

    /**
     * Opens the player on the device's camera as the list's play button does, then taps playback.
     */
    private void openPlayback(Device device) throws Exception {
        Intent intent = new Intent();
        // The player picks the device by the id passed in the intent.
        intent.putExtra("ACTION", 1);
        intent.putExtra("DEVICE_ID", device.getDeviceId());
        mPlayer = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        idle();
        mPlayer.findViewById(R.id.playback_entry_button).performClick();
        idle();
        // The playback page is a child of the player fragment and appears later, so it is polled
        // for rather than read at once.
        mPlayerFragment = (BCPlayerFragment) mPlayer.getSupportFragmentManager().findFragmentById(R.id.player_activity_container);
        waitUntil("the playback page", () -> {
            for (Fragment f : mPlayerFragment.getChildFragmentManager().getFragments()) {
                // Only a fragment whose view already exists is taken, so mPage's views can be read
                // as soon as the wait ends.
                if (f instanceof ConsolePlaybackFragment && f.getView() != null) {
                    mPage = (ConsolePlaybackFragment) f;
                    return true;
                }
            }
            return false;
        });
        mController = mPlayerFragment.getPlaybackControllerProvider();
        // Channel 0 is the channel whose playback state the tests check.
        mChannel = device.getChannelById(0);
    }

    private void waitForFiles() throws Exception {
        waitUntil("today's files", () -> mController.getFileRefreshState() == PlaybackController.REFRESH_MODE.REFRESH_SUCCEED);
    }

    /** The list of files above the time bar. */
    private RecyclerView fileList() {
        ViewGroup timeline = (ViewGroup) mPage.getView().findViewById(R.id.playback_tools_time_seek_bar);
        // The file list is the first child of the time bar.
        return (RecyclerView) timeline.getChildAt(0);
    }

    /** Taps the date above the strip, which opens the month. */
    private ViewGroup openCalendar() {
        mPage.getView().findViewById(R.id.head_tv_date).performClick();
        idle();
        DialogFragment dialog = calendarDialog();
        assertNotNull(dialog);
        // The month's days are asked for 200 ms after the month shows.
        idleFor(300);
        return (ViewGroup) dialog.getView().findViewById(R.id.calendarView);
    }

    private DialogFragment calendarDialog() {
        // The calendar is a framework DialogFragment tagged dialog, so it is found in the
        // activity's framework fragment manager, not the support one.
        return (DialogFragment) mPlayer.getFragmentManager().findFragmentByTag("dialog");
    }

    private static List<Integer> enabledDays(ViewGroup calendar) {
        List<Integer> days = new ArrayList<>();
        for (TextView cell : dayCells(calendar)) {
            if (cell.isEnabled()) {
                // Every cell's text is all digits, as dayCells ensures, so parsing it as an
                // integer cannot fail.
                days.add(Integer.valueOf(cell.getText().toString()));
            }
        }
        return days;
    }

    private static TextView dayCell(ViewGroup calendar, String day) {
        for (TextView cell : dayCells(calendar)) {
            // The first cell in view order with that exact text is returned; null comes back when
            // none is found, which the callers wait out.
            if (day.contentEquals(cell.getText())) {
                return cell;
            }
        }
        return null;
    }

    private static List<TextView> dayCells(View view) {
        List<TextView> cells = new ArrayList<>();
        // A depth-first walk that collects every TextView whose whole text is digits, leaving out
        // headers and other text.
        if (view instanceof TextView && ((TextView) view).getText().toString().matches("\\d+")) {
            cells.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells.addAll(dayCells(((ViewGroup) view).getChildAt(i)));
            }
        }
        return cells;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void ask(Device device, Channel channel, BC_CMD_E cmd, IntSupplier send) throws Exception {
        final TestApp.Answers page = new TestApp.Answers();
        // The request is sent for the channel and waited on until its one answer arrives, which
        // must be success before the test goes on.
        device.postAsync(new TestApp.Command(send), cmd, channel, page);
        waitUntil(cmd.name(), () -> !page.calls.isEmpty());
        assertEquals(Collections.singletonList("success"), page.calls);
    }
}
