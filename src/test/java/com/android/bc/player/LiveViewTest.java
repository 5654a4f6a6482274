/*
 * Robolectric tests that drive the app from the device list into the live player and check what
 * the user would see: frames counted on the player's cells, each channel's live-open flag, toasts,
 * dialogs and saved files. Each test first adds and sets up a simulated device with device(), then
 * opens the player through openFromList(), which starts MainActivity, taps a row button and builds
 * the requested PlayerActivity by hand. Work runs on background threads and the main looper, so
 * results are awaited with waitUntil or flushed with idle rather than read at once. The static
 * helpers below are shared with PtzTest.
 */
package com.android.bc.player;

import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.bc.MainActivity;
import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.bcplayer.BCPlayerCell;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.component.StatementDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.player.consolefragment.ConsoleTalkFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;

/**
 * Live view: the player opened from the device list or by an alarm shows its channels' streams.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * The ids of the two row buttons openFromList can tap: PLAY is the snapshot item of a camera
     * row, PLAY_ALL the header of a recorder row.
     */
    static final int PLAY = R.id.recycle_item_snapshot;
    static final int PLAY_ALL = R.id.device_header;

    /**
     * Runs before each test; the snapshot test writes its picture to external storage, which needs
     * these permissions.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void playButtonInTheListOpensLiveViewWithTheStreamsFrames() throws Exception {
        Device device = device("IPC00LIVE0001");
        PlayerActivity player = openFromList(device, PLAY).get();
        BCPlayerCell cell = cell(player, 0);
        // Three frames rather than one shows the stream keeps delivering, not just a first
        // picture.
        waitUntil("frames", () -> cell.getFrameCount() >= 3);
        assertEquals(PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED, cell.getStatus());
        assertTrue(device.getChannelById(0).getIsLiveOpen());
        // The console offers what the camera can do: talk and clip, but no PTZ.
        assertEquals(View.VISIBLE, player.findViewById(R.id.preview_talk_entry_layout).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.preview_ptz_entry_layout).getVisibility());
    }

    @Test
    public void layoutOneShowsTheSelectedChannelAloneAndThePickedChannelIsShown() throws Exception {
        Device device = device("NVR00LIVE0002");
        PlayerActivity player = openFromList(device, PLAY_ALL).get();
        // A recorder's four channels start in four cells.
        waitUntil("four streams", () -> openCount(device) == 4 && cell(player, 3).getFrameCount() > 0);

        player.findViewById(R.id.player_toolbar_screen_mode).performClick();
        // The screen-mode button answers with a popup rather than a dialog, so it is fetched from
        // the shadow application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.one_screen_mode).performClick();
        // Leaving four cells for one closes three streams; both checks are needed because the
        // count alone could be met by any single channel.
        waitUntil("channel 1 alone", () -> openCount(device) == 1 && device.getChannelById(0).getIsLiveOpen());
        // Cell 1 still exists in the GL view but is hidden in layout one.
        assertTrue(cell(player, 1).getIsHidden());

        player.findViewById(R.id.channel_sel_button).performClick();
        AlertDialog select = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the channel dialog is the channel with id 2, which the wait labels as channel
        // 3.
        shadowOf(select).clickOnItem(2);
        // In layout one the single visible cell is cell 0, so its frames come from the newly
        // picked channel.
        waitUntil("channel 3 alone", () -> openCount(device) == 1 && device.getChannelById(2).getIsLiveOpen()
                && cell(player, 0).getFrameCount() > 0);
        assertEquals(2, playerFragment(player).getCurrentChannel().getChannelId());
    }

    @Test
    public void snapshotIsSavedAsAPictureOnThePhone() throws Exception {
        Device device = device("IPC00LIVE0003");
        PlayerActivity player = openFromList(device, PLAY).get();
        waitUntil("frames", () -> cell(player, 0).getFrameCount() > 0);
        // The capture folder is only read after the click; exactly one file there shows this click
        // made it.
        File folder = new File(GlobalApplication.getInstance().getAppUserCaptureFolder());
        player.findViewById(R.id.player_toolbar_capture).performClick();
        idle();
        File[] pictures = folder.listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".jpg"));
        byte[] head = new byte[2];
        try (InputStream in = new FileInputStream(pictures[0])) {
            // The read must return both bytes, so a file shorter than two bytes fails here.
            assertEquals(2, in.read(head));
        }
        // The JPEG start-of-image marker, so the file holds real JPEG data and is not only named
        // .jpg.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
    }

    @Test
    public void manualAlarmIsRaisedAfterTheUserConfirms() throws Exception {
        Device device = device("IPC00LIVE0004");
        PlayerActivity player = openFromList(device, PLAY).get();
        View alarm = player.findViewById(R.id.manual_alarm_entry_btn);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        alarm.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The toast shows only once the device has answered, so it is awaited rather than checked
        // after idle.
        waitUntil("the alarm's answer", () -> player.getString(R.string.player_manual_alarm_succeed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alarmPushOfTwoChannelsOpensLiveViewOfThoseChannels() throws Exception {
        Device device = device("NVR00LIVE0005");
        MainActivity main = startMain();
        // ALMCHN lists channel ids separated by commas: "1,3" names the channels with ids 1 and 3,
        // so the push player must open two cells and exactly those two streams.
        Intent push = new Intent(AppClient.getBroadcastName())
                .putExtra("UID", device.getPushUID()).putExtra("ALMTYPE", "MD").putExtra("ALMCHN", "1,3")
                .putExtra("ALMNAME", "Motion").putExtra("DEVNAME", "Recorder");
        main.sendBroadcast(push);
        idle();
        // The alarm's player opens 400 ms after the push.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Robolectric only records the started activity; getNextStartedActivity takes that intent
        // so it can be built by hand below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PushLiveActivity.class.getName(), intent.getComponent().getClassName());

        PushLiveActivity player = Robolectric.buildActivity(PushLiveActivity.class, intent).setup().get();
        idle();
        assertEquals(2, playerFragment(player).getChannels().size());
        // Cell 1 is the second of the two cells, so its frames show both streams are running.
        waitUntil("both streams", () -> cell(player, 1).getFrameCount() > 0);
        assertTrue(device.getChannelById(1).getIsLiveOpen() && device.getChannelById(3).getIsLiveOpen());
        // Only the two pushed channels open, none of the recorder's others.
        assertEquals(2, openCount(device));
    }

    @Test
    public void backButtonLeavesThePlayerForTheListAndItsStreamsClose() throws Exception {
        Device device = device("IPC00LIVE0006");
        ActivityController<PlayerActivity> controller = openFromList(device, PLAY);
        PlayerActivity player = controller.get();
        waitUntil("frames", () -> cell(player, 0).getFrameCount() > 0);
        // The fold button acts as the player's back button and finishes the activity.
        player.findViewById(R.id.fold_button).performClick();
        assertTrue(player.isFinishing());
        // Robolectric does not run the lifecycle of a finishing activity, so the controller drives
        // it; the streams close during this teardown.
        controller.pause().stop().destroy();
        waitUntil("the stream closed", () -> !device.getChannelById(0).getIsLiveOpen());
    }

    // ------------------------------------------------------------ rules the jobs rest on

    @Test
    public void streamsStopWhileThePlayerIsNotSeenAndComeBackAfter() throws Exception {
        Device device = device("IPC00LIVE0007");
        ActivityController<PlayerActivity> controller = openFromList(device, PLAY);
        waitUntil("frames", () -> cell(controller.get(), 0).getFrameCount() > 0);
        // Pausing alone, without stop or destroy, is enough to close the stream.
        controller.pause();
        waitUntil("the stream closed", () -> !device.getChannelById(0).getIsLiveOpen());
        // Frames are counted after the close, so only frames delivered after resume can pass the
        // next wait.
        long frames = cell(controller.get(), 0).getFrameCount();
        controller.resume();
        waitUntil("frames again", () -> cell(controller.get(), 0).getFrameCount() > frames);
    }

    @Test
    public void stoppedCellOpensAgainWhenTapped() throws Exception {
        Device device = device("IPC00LIVE0008");
        PlayerActivity player = openFromList(device, PLAY).get();
        waitUntil("frames", () -> cell(player, 0).getFrameCount() > 0);
        // The toolbar play button stops a playing cell.
        player.findViewById(R.id.player_toolbar_play).performClick();
        waitUntil("the stream closed", () -> !device.getChannelById(0).getIsLiveOpen());
        // The stream flag can drop before the cell's status is updated, so pending work is run
        // before the status is read.
        idle();
        assertEquals(PLAYER_DEF.CELL_STATUS.CLOSED, cell(player, 0).getStatus());
        // The cell's tap listener is called directly instead of dispatching a touch to the GL
        // view.
        cell(player, 0).getOnClickListener().onSingleTap();
        waitUntil("open again", () -> cell(player, 0).getStatus() == PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED);
    }

    @Test
    public void backKeyLeavesAConsolePageBeforeThePlayer() throws Exception {
        Device device = device("IPC00LIVE0010");
        PlayerActivity player = openFromList(device, PLAY).get();
        player.findViewById(R.id.preview_talk_entry_button).performClick();
        // Waits until the talk page has replaced the console entries and its talk button shows.
        console(player, ConsoleTalkFragment.class, R.id.preview_talk_button);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back key must only close the console page.
        player.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        idle();
        assertFalse(player.isFinishing());
        // The talk entry button showing again means the player is back on its console entries.
        assertEquals(View.VISIBLE, player.findViewById(R.id.preview_talk_entry_button).getVisibility());
        player.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerOpensOnTheChannelSelectedLastTime() throws Exception {
        Device device = device("NVR00LIVE0009");
        PlayerActivity first = openFromList(device, PLAY_ALL).get();
        first.findViewById(R.id.channel_sel_button).performClick();
        // Item 3 is the channel with id 3; idle lets the choice be stored before the list is
        // opened again.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        idle();
        // A fresh MainActivity and player are built, so the channel can only come from what the
        // first player stored.
        PlayerActivity second = openFromList(device, PLAY_ALL).get();
        assertEquals(3, playerFragment(second).getCurrentChannel().getChannelId());
    }

    // ------------------------------------------------------------ steps

    /**
     * A simulated device added and set up.
     */
    static Device device(String uid) throws Exception {
        // Adds the simulated device, then sets it up with its password so it can be reached.
        Device device = TestApp.addDevice(uid);
        TestApp.setUp(device, "abc123");
        return device;
    }

    /**
     * The device list as the app starts it, with the first start's statement agreed to.
     */
    static MainActivity startMain() {
        // setup() runs create, start and resume before the list is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Dialog statement = ShadowDialog.getLatestDialog();
        // The statement dialog appears only on a first start; a dialog that is no longer showing
        // is left alone.
        if (statement instanceof StatementDialog && statement.isShowing()) {
            statement.findViewById(R.id.btn).performClick();
            idle();
        }
        return main;
    }

    /**
     * Taps the button in the device's row of the list (the picture of a camera, the title of a
     * recorder), then starts the player it asks for.
     */
    static ActivityController<PlayerActivity> openFromList(Device device, int button) throws Exception {
        // Every call starts a new MainActivity, so two calls in one test give two separate list
        // screens.
        MainActivity main = startMain();
        View list = main.findViewById(R.id.rcy_device_list);
        // A one-element array lets the wait condition hand the found button back out of the
        // lambda.
        View[] play = new View[1];
        // The list is laid out again on each poll, because its rows appear only after the adapter
        // has data and a layout pass binds them.
        waitUntil("the device listed", () -> (play[0] = find(list, button)) != null);
        play[0].performClick();
        // peek leaves the intent in place; getNextStartedActivity below consumes it to build the
        // player.
        waitUntil("the player asked for", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return player;
    }

    /**
     * Returns null until the row holding the id has been laid out.
     */
    private static View find(View list, int id) {
        layout(list);
        return list.findViewById(id);
    }

    /** Lays a view out at a phone's size, so a list makes its rows. */
    static void layout(View view) {
        // Exact measure specs fix the size at 1080 by 2000 whatever the view asks for, so rows
        // that fit that height get bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2000);
    }

    /**
     * Depth-first search in child order: returns the view itself if it matches, otherwise the
     * first match among descendants, or null if there is none.
     */
    static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        // The instanceof check is in the loop condition, so a plain view, which has no children,
        // skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all zero; the event is recycled once dispatch
        // returns.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The console page of the type, once its view shows the view named ready.
     */
    static View console(PlayerActivity player, Class<? extends Fragment> type, int ready) throws Exception {
        // The wait may pass several times over; page keeps the last matching fragment's view and
        // stays set once found.
        View[] page = new View[1];
        waitUntil(type.getSimpleName(), () -> {
            for (Fragment fragment : playerFragment(player).getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null
                        && fragment.getView().findViewById(ready).getVisibility() == View.VISIBLE) {
                    page[0] = fragment.getView();
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    static BCPlayerFragment playerFragment(PlayerActivity player) {
        // The player's fragment is the one held in the activity's container, not found by type.
        return (BCPlayerFragment) player.getSupportFragmentManager().findFragmentById(R.id.player_activity_container);
    }

    static BCPlayerCell cell(PlayerActivity player, int index) {
        // Cells are the GL view's sub-metas, indexed in cell order.
        return (BCPlayerCell) ((BCGLPlayer) player.findViewById(R.id.player_gl_view)).getSubMetas().get(index);
    }

    /**
     * Counts channels currently live-open across every channel of the device; order does not
     * matter for the count.
     */
    static int openCount(Device device) {
        int count = 0;
        for (Channel channel : device.getChannelListUnsorted()) {
            count += channel.getIsLiveOpen() ? 1 : 0;
        }
        return count;
    }
}
