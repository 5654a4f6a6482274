/*
 * Builds the main screen under Robolectric against devices added through TestApp and drives its
 * device list by tapping rows. It covers the rows and their cameras, modes, PIR and RF alarm
 * controls, live view, renaming, base station info and deletion. Each test calls openList first;
 * the row, camera and item helpers then find views by adapter position, with the modes header at
 * position 0. Settings a tap sends are checked by fetching them back from the device with
 * RemoteTestSupport.fetch. Device answers arrive asynchronously, so most checks run inside
 * waitUntil or after idle.
 */
package com.android.bc.deviceList;

import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.component.HeaderRecycler.HeaderRecyclerView;
import com.android.bc.deviceList.bean.ButtonItem;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.mode.EditModeFragment;
import com.android.bc.mode.EditModeRecyclerViewAdapter;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.remoteConfig.BaseCameraInfoFragment;
import com.android.bc.remoteConfig.DeviceNameChangeFragment;
import com.android.bc.remoteConfig.EditCameraNameFragment;
import com.android.bc.remoteConfig.RemoteSettingsFragment;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The main screen's list of simulated devices, its modes, and renaming devices and cameras. Other
 * tests' devices stay listed too, so each test finds its own rows by its devices.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Set by openList; every view helper below reads it, so openList must run before any of them.
     */
    private MainActivity mMain;

    /**
     * Shared by all tests in the class: started once before the first test and stopped after the
     * last.
     */
    private static CloudServer sCloud;

    /** The list asks the cloud for the account's plan: the cloud stand-in answers. */
    @BeforeClass
    public static void startCloud() throws Exception {
        // Runs once per class, so every test's openList finds the cloud already answering.
        sCloud = TestApp.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        sCloud.stop();
    }

    /**
     * The devices present before this test ran; removeOwnDevices removes every device not in this
     * list.
     */
    private List<Device> mOthers;

    /** An operation another test left undone would be replayed when the list shows. */
    @Before
    public void agree() {
        // A static flag, set before any MainActivity is built in the test.
        BaseActivity.sAgreed = true;
        DeviceListFragment.clearUndoneOperation();
        // Captured before the test adds anything, so every device added later counts as this
        // test's own.
        mOthers = DeviceManager.getInstance().getDeviceList();
    }

    /** This test's devices log out and leave the list, so other tests find it as they left it. */
    @After
    public void removeOwnDevices() {
        for (Device device : DeviceManager.getInstance().getDeviceList()) {
            // Matched by Device.equals; any device not seen in agree is removed, including devices
            // the test added indirectly.
            if (!mOthers.contains(device)) {
                GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
            }
        }
        // Cleared again so the next test does not replay an operation left by this one.
        DeviceListFragment.clearUndoneOperation();
    }

    @Test
    public void listShowsDevicesAndChannelsWithStateAndSnapshot() throws Exception {
        final Device camera = TestApp.addDevice("IPC00LIST00001");
        final Device recorder = TestApp.addDevice("NVR00LIST00001");
        // The camera's password was changed elsewhere: its login fails.
        camera.setPassword("changed");
        // Closed and opened again so the login runs with the wrong password, and the expected open
        // result is the password error state.
        camera.closeDevice();
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR, TestApp.open(camera));
        final List<Channel> channels = recorder.getChannelListSorted();
        // Waits until every channel of the recorder has a non-empty live snapshot file. A file
        // that does not exist yet has length 0, so it keeps the wait going.
        waitUntil("the recorder's snapshots", () -> {
            for (Channel channel : channels) {
                if (new File(channel.getChannelLiveSnapPath()).length() == 0) {
                    return false;
                }
            }
            return true;
        });
        openList();

        List<Viewable> items = listItems();
        // The rows follow the order of this list, so indexOf gives a device's position in items;
        // the header is not part of items.
        List<Device> devices = GlobalAppManager.getInstance().getDeviceListWithoutBase();
        // This app's list ends with the store button row.
        assertEquals(devices.size() + 1, items.size());
        assertTrue(items.get(devices.size()) instanceof ButtonItem);
        // The camera is a single-device row and is cast as such, while the recorder below is a
        // DeviceItem holding its channels.
        IPCItem cameraItem = (IPCItem) items.get(devices.indexOf(camera));
        assertEquals(camera.getDeviceName(), cameraItem.title);
        // Opening the list logs in again to the devices that are not open; the camera refuses again.
        waitUntil("the camera's login refused again", () -> mMain.getString(R.string.devices_page_device_status_username_psw_error)
                .equals(((IPCItem) listItems().get(devices.indexOf(camera))).connectStatus));
        DeviceItem recorderItem = (DeviceItem) items.get(devices.indexOf(recorder));
        // The recorder answers with four channels. Rows are compared by index with
        // getChannelListSorted, so their order must match.
        assertEquals(4, recorderItem.cameras.size());
        for (int i = 0; i < 4; i++) {
            CameraItem channelItem = (CameraItem) recorderItem.cameras.get(i);
            assertEquals(channels.get(i).getChannelName(), channelItem.title);
            assertEquals(channels.get(i).getChannelLiveSnapPath(), channelItem.snapImagePath);
            // Proves the row points at a real snapshot, the same file the wait above saw filled.
            assertTrue(new File(channelItem.snapImagePath).length() > 0);
        }
    }

    @Test
    public void tappingAChannelOpensItsLiveView() throws Exception {
        // Both storage permissions are granted before the list opens. The tap below is then
        // expected to start PlayerActivity as the next started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final Device recorder = setUp("NVR00PLAY00001");
        // Index 2 of the available channels is expected to be the third camera row inside the
        // recorder's row, which camera(recorder, 2) taps.
        final Channel channel = recorder.getAvailableChannelListSorted().get(2);
        openList();
        camera(recorder, 2).findViewById(R.id.camera_snapshot).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        waitUntil("the player asked for", () -> shadowOf(mMain).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the player from the same intent, so it opens the channel the tap chose.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        waitUntil("the channel's live view", channel::getIsLiveOpen);
        // Drives the player through the rest of its lifecycle before the test ends.
        player.pause().stop().destroy();
    }

    @Test
    public void modesAreCreatedEditedAppliedAndDeleted() throws Exception {
        // A recorder: its first camera, channel 0, is the one the mode rows below are set for.
        final Device camera = TestApp.addDevice("NVR00MODE00001");
        openList();

        // Create: a mode for the recorder's first camera, with every action it offers.
        EditModeFragment create = openNewMode();
        ((TextView) create.getView().findViewById(R.id.mode_name_tv)).setText("Away");
        // Selecting the camera adds it to the mode with recording on, which shows as record state
        // 1 below.
        modeRow(create, camera).findViewById(R.id.select_channel_button).performClick();
        TestApp.save(mMain);
        waitUntil("the list", () -> TestApp.top(mMain) != create);
        // Reads the first saved mode. The test expects none before it and deletes this one at the
        // end, so get(0) is always this mode.
        ModeInfo mode = ModeInfoList.getModeInfoListFromSp().getModeInfoList().get(0);
        assertEquals("Away", mode.getModeName());
        ChannelModeInfo channelMode = mode.getChannelModeInfoList().get(0);
        assertEquals(camera.getDeviceId(), channelMode.getDeviceID());
        assertEquals(0, (int) channelMode.getChannelID());
        assertEquals(1, channelMode.getRecordState());

        // Edit: long-press the mode, rename it and turn recording off.
        RecyclerView modes = (RecyclerView) TestApp.find(header(), R.id.mode_recycler_view);
        // Laid out first so the mode row exists as a child view before it is long-pressed.
        TestApp.layout(modes);
        assertEquals(1, modes.getAdapter().getItemCount());
        modes.getChildAt(0).performLongClick();
        idle();
        EditModeFragment edit = TestApp.shown(mMain, EditModeFragment.class);
        TestApp.type(mMain, R.id.mode_name_tv, "Night");
        // Switches recording off for this camera: the record state goes from 1 to 2.
        modeRow(edit, camera).findViewById(R.id.edit_mode_action2).performClick();
        TestApp.save(mMain);
        waitUntil("the list", () -> TestApp.top(mMain) != edit);
        mode = ModeInfoList.getModeInfoListFromSp().getModeInfoList().get(0);
        assertEquals("Night", mode.getModeName());
        assertEquals(2, mode.getChannelModeInfoList().get(0).getRecordState());

        // Apply: a tap sends the mode to the camera; the detail view shows each camera's result.
        final Channel channel = camera.getChannelById(0);
        // Fails here unless the detail view reports success for every camera in the mode.
        applyFirstMode();
        // The camera now records nothing on its schedule.
        RemoteTestSupport.fetch(camera, BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, channel, channel::remoteGetRecordTaskInfoJni);
        assertFalse(channel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable());

        // The result shows for three seconds, then the detail view closes and the modes are back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.GONE, mMain.findViewById(R.id.mode_detail_view).getVisibility());

        // Delete from the list.
        modes = (RecyclerView) TestApp.find(header(), R.id.mode_recycler_view);
        TestApp.layout(modes);
        modes.getChildAt(0).findViewById(R.id.mode_item_delete).performClick();
        // Answers yes to the delete confirmation.
        TestApp.answerDialog(true);
        assertTrue(ModeInfoList.getModeInfoListFromSp().getModeInfoList().isEmpty());
        // With no modes left, the header shows the layout that creates a new mode.
        assertEquals(View.VISIBLE, header().findViewById(R.id.mode_describe_layout).getVisibility());
    }

    @Test
    public void aListWithoutAdapterLetsATouchGo() throws Exception {
        openList();
        HeaderRecyclerView list = (HeaderRecyclerView) mMain.findViewById(R.id.rcy_device_list);
        // With the adapter gone, the list still has to handle a touch without crashing.
        list.setAdapter(null);
        // A down event at (0, 0) with zero times and no meta state; returning false means the list
        // did not consume it.
        assertFalse(list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
    }

    @Test
    public void aModeSwitchesACamerasAlarmActions() throws Exception {
        // Set up, so opening the list logs in rather than starting the setup wizard.
        final Device camera = setUp("IPC00MODE00001");
        final Channel channel = camera.getChannelById(0);
        openList();
        // Push left as it is; recording off; siren and e-mail on.
        EditModeFragment create = openNewMode();
        View row = modeRow(create, camera);
        row.findViewById(R.id.select_channel_button).performClick();
        row.findViewById(R.id.edit_mode_action1).performClick();
        row.findViewById(R.id.edit_mode_action2).performClick();
        TestApp.save(mMain);
        waitUntil("the list", () -> TestApp.top(mMain) != create);

        applyFirstMode();
        // Each of the three tasks is fetched again from the camera before its flag is checked.
        RemoteTestSupport.fetch(camera, BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, channel, channel::remoteGetRecordTaskInfoJni);
        RemoteTestSupport.fetch(camera, BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK, channel, channel::remoteGetAudioTaskInfoJni);
        RemoteTestSupport.fetch(camera, BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK, channel, channel::remoteGetEmailTaskInfoJni);
        assertFalse(channel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable());
        assertTrue(channel.getChannelRemoteManager().getAudioTaskInfo().getIsEnable());
        assertTrue(channel.getChannelRemoteManager().getEmailTaskInfo().getIsEnable());
    }

    @Test
    public void pirOfABatteryCameraIsSwitchedOnFromItsRow() throws Exception {
        // A battery camera, set up so that its row shows the PIR control.
        final Device camera = setUp("BAT00PIR000001");
        openList();
        // Starts off, so turning it on below is a real change.
        assertFalse(camera.getDBDeviceInfo().getIsRfAlarmOpen());
        row(camera).findViewById(R.id.recycle_item_pir_status).performClick();
        // Its own row shows it on.
        waitUntil("PIR on", () -> mMain.getColor(R.color.white) == ((TextView) row(camera).findViewById(R.id.pir_tv)).getCurrentTextColor());
        // Checked only after the row turned white, so the stored flag is read once the tap has
        // been handled.
        assertTrue(camera.getDBDeviceInfo().getIsRfAlarmOpen());
        // The camera holds it: asked again, it answers with it.
        RemoteTestSupport.fetch(camera, BC_CMD_E.E_BC_CMD_GET_RF_CFG, camera, () -> camera.remoteGetRfAlarmCfgJni(0));
        // Read from the RF detector config the camera just answered with, not from the app's
        // database.
        assertTrue(camera.getRFDetector().getIsEnable());
    }

    @Test
    public void theAlarmDialogShowsAndSwitchesARecordersRfAlarm() throws Exception {
        final Device recorder = setUp("NVRRF0ALARM001");
        openList();
        // Off: "On" is not chosen, and a device that is not alarming offers no disarm.
        Dialog dialog = openAlarmDialog(recorder);
        assertNotEquals("On", chosen(dialog));
        assertEquals(View.GONE, dialog.findViewById(R.id.alarm_dialog_disarm).getVisibility());
        // "On" arms it at all hours; the dialog closes once the recorder took it.
        ViewGroup toggle = (ViewGroup) dialog.findViewById(R.id.alarm_dialog_toggle);
        // Child 2 of the toggle is the position labelled "On", the label chosen() returns.
        toggle.getChildAt(2).performClick();
        // The dialog closes only once the recorder has accepted the new setting, so the fetch
        // below sees it.
        waitUntil("the dialog closed", () -> !dialog.isShowing());
        RemoteTestSupport.fetch(recorder, BC_CMD_E.E_BC_CMD_GET_RF_CFG, recorder, () -> recorder.remoteGetRfAlarmCfgJni(0));
        assertTrue(recorder.getRFDetector().getIsEnable());
        // Opened again, the dialog shows it on.
        assertEquals("On", chosen(openAlarmDialog(recorder)));
    }

    @Test
    public void renamesADevice() throws Exception {
        // Added without setUp, since renaming needs only the row's edit button.
        final Device camera = TestApp.addDevice("IPC00NAME00001");
        openList();
        // The row's edit button.
        row(camera).findViewById(R.id.im_edit_device).performClick();
        idle();
        TestApp.shown(mMain, DeviceNameChangeFragment.class);
        TestApp.type(mMain, R.id.edit_name_edit_text, "Garden");
        TestApp.save(mMain);
        // After saving, either fragment may end up on top; both mean the name page has closed.
        waitUntil("the list", () -> TestApp.top(mMain) instanceof com.android.bc.deviceconfig.MainFragment
                || TestApp.top(mMain) instanceof DeviceListFragment);
        assertEquals("Garden", camera.getDeviceName());
        // The camera holds the new name: asked again, it answers with it.
        RemoteTestSupport.fetch(camera, BC_CMD_E.E_BC_CMD_GET_SYS, camera, camera::remoteGetSysGeneralCfgJni);
        assertEquals("Garden", camera.getDeviceRemoteManager().getSysGeneral().mDeviceName);
        assertEquals("Garden", ((TextView) row(camera).findViewById(R.id.recycle_item_title)).getText().toString());
    }

    @Test
    public void renamesACamera() throws Exception {
        final Device recorder = TestApp.addDevice("NVR00NAME00001");
        // Index 1 of the available channels matches the second camera row tapped through
        // camera(recorder, 1).
        final Channel channel = recorder.getAvailableChannelListSorted().get(1);
        openList();
        camera(recorder, 1).findViewById(R.id.camera_edit_name).performClick();
        idle();
        EditCameraNameFragment page = TestApp.shown(mMain, EditCameraNameFragment.class);
        // The page edits the channel that GlobalAppManager holds as the edit channel, set by the
        // tap.
        assertEquals(channel, GlobalAppManager.getInstance().getEditChannel());
        // The channel's OSD config must have arrived before the name is typed and saved.
        waitUntil("the camera's name", () -> channel.getChannelRemoteManager().getOSDData() != null);
        TestApp.type(mMain, R.id.edit_name_edit_text, "Gate");
        TestApp.save(mMain);
        waitUntil("the list", () -> TestApp.top(mMain) != page);
        assertEquals("Gate", channel.getChannelName());
        // The camera holds the new name: asked again, it answers with it.
        RemoteTestSupport.fetch(recorder, BC_CMD_E.E_BC_CMD_GET_OSD, channel, channel::remoteGetOSDJni);
        assertEquals("Gate", channel.getChannelRemoteManager().getOSDData().getChannelName());
        // Waited for, because the row's title changes only after the list refreshes.
        waitUntil("the list", () -> "Gate".equals(((TextView) camera(recorder, 1).findViewById(R.id.camera_title))
                .getText().toString()));
    }

    @Test
    public void showsTheInfoOfABaseStationsCamera() throws Exception {
        final Device camera = setUp("BAT00INFO00001");
        // The base station is set up after the battery camera, so both are open before binding.
        final Device base = setUp("BASE0INFO00001");
        // The SDK tells the kind of a UID, as the cloud device sync asks it.
        JniAPI.nativeGetSongDeviceInfo(base.getDeviceUid(), base);
        // Binds the camera to the base through the base's handle; ask returns "success" when the
        // command succeeds.
        assertEquals("success", TestApp.ask(base, base, BC_CMD_E.E_BC_CMD_NAS_BIND,
                () -> camera.bindToBaseNasJni(base.getDeviceHandle())));
        // Reads the base's bind info, so the list can show the bound camera as the base's first
        // camera row.
        assertEquals("success", TestApp.ask(base, base, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, base::remoteGetBindInfo));
        openList();
        camera(base, 0).findViewById(R.id.camera_setting).performClick();
        idle();
        BaseCameraInfoFragment page = TestApp.shown(mMain, BaseCameraInfoFragment.class);
        // The info page shows the bound camera's UID, not the base's.
        assertEquals(camera.getDeviceUid(),
                ((TextView) page.getView().findViewById(R.id.base_camera_info_uid)).getText().toString());
    }

    @Test
    public void deletesADevice() throws Exception {
        final Device camera = setUp("IPC00DELE00001");
        openList();
        row(camera).findViewById(R.id.recycle_item_config).performClick();
        // The settings page counts as loaded once it is on top and its head item is enabled; the
        // delete button is tapped only after that.
        waitUntil("settings loaded", () -> TestApp.top(mMain) instanceof RemoteSettingsFragment
                && TestApp.top(mMain).getView().findViewById(R.id.more_head_item).isEnabled());
        TestApp.tap(mMain, R.id.remote_config_delete_device_button);
        // Confirms the delete dialog.
        TestApp.answerDialog(true);
        waitUntil("the list without it", () -> !(TestApp.top(mMain) instanceof RemoteSettingsFragment)
                && listItems().size() == GlobalAppManager.getInstance().getDeviceListWithoutBase().size() + 1);
        assertFalse(GlobalAppManager.getInstance().getDeviceListWithoutBase().contains(camera));
        // Gone from the device manager too, not just from the list.
        assertNull(GlobalAppManager.getInstance().getDeviceByUID(camera.getDeviceUid()));
    }

    /** Adds the device and sets it up, so that the list opens it rather than the setup wizard. */
    private static Device setUp(String uid) throws Exception {
        Device device = TestApp.addDevice(uid);
        TestApp.setUp(device, RemoteTestSupport.PASSWORD);
        return device;
    }

    private void openList() throws Exception {
        // Builds a new MainActivity on each call and replaces mMain with it.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The fragment and its view appear only after the activity's setup work has run, so both
        // are waited for.
        waitUntil("the device list", () -> listFragment() != null && listFragment().getView() != null);
    }

    /**
     * Searches one level of child fragments of each top-level fragment and returns the first
     * DeviceListFragment found, or null while none is attached.
     */
    private DeviceListFragment listFragment() {
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof DeviceListFragment) {
                    return (DeviceListFragment) child;
                }
            }
        }
        return null;
    }

    private List<Viewable> listItems() {
        // Reads the private mRecyclerAdapter field by reflection, because the fragment offers no
        // getter for its adapter.
        BCRecyclerAdapter adapter = ReflectionHelpers.getField(listFragment(), "mRecyclerAdapter");
        return adapter.getData();
    }

    /** The device's row of the list (the modes header comes first). */
    private View row(Device device) {
        RecyclerView list = (RecyclerView) mMain.findViewById(R.id.rcy_device_list);
        // Adds 1 for the header: the first device, index 0, is at adapter position 1. A device not
        // in the list gives -1 + 1 = 0, the header itself.
        return item(list, GlobalAppManager.getInstance().getDeviceListWithoutBase().indexOf(device) + 1);
    }

    /** The row of a recorder's or base station's camera, by its place in the device's row. */
    private View camera(Device device, int index) {
        return item((RecyclerView) row(device).findViewById(R.id.device_cameras), index);
    }

    /** Scrolls the row into view and lays the list out; returns the row. */
    private static View item(RecyclerView list, int position) {
        // Scrolls first and then lays out, because findViewHolderForAdapterPosition finds only
        // holders that are laid out. An off-screen row would give null here.
        list.scrollToPosition(position);
        TestApp.layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the device's RF alarm button; returns the dialog it opens. */
    private Dialog openAlarmDialog(Device device) {
        row(device).findViewById(R.id.device_rf_button).performClick();
        idle();
        // The most recent dialog Robolectric has seen, which is the one the tap just opened.
        return ShadowDialog.getLatestDialog();
    }

    /** The label of the alarm dialog's chosen position, null when none is. */
    private static String chosen(Dialog dialog) {
        ViewGroup toggle = (ViewGroup) dialog.findViewById(R.id.alarm_dialog_toggle);
        // Returns the first selected child's text; the toggle's children are expected to be
        // TextViews.
        for (int i = 0; i < toggle.getChildCount(); i++) {
            if (toggle.getChildAt(i).isSelected()) {
                return ((TextView) toggle.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /** The modes above the list. */
    private ViewGroup header() {
        HeaderRecyclerView list = (HeaderRecyclerView) mMain.findViewById(R.id.rcy_device_list);
        // The modes header sits in the header container of the HeaderRecyclerView, not among the
        // adapter's rows.
        return (ViewGroup) list.getNormalHeader().getContainer();
    }

    private EditModeFragment openNewMode() throws Exception {
        // Tapping the describe layout starts a new mode.
        TestApp.find(header(), R.id.mode_describe_layout).performClick();
        idle();
        return TestApp.shown(mMain, EditModeFragment.class);
    }

    /** The row of the device's first camera on the mode page. */
    private static View modeRow(EditModeFragment page, Device device) {
        RecyclerView rows = (RecyclerView) page.getView().findViewById(R.id.edit_mode_recyclerView);
        List<ChannelModeInfo> channels = ((EditModeRecyclerViewAdapter) rows.getAdapter()).getModeInfo()
                .getChannelModeInfoList();
        int position = 0;
        // Walks the adapter's mode entries until both the device ID matches and the channel ID is
        // 0. If no entry matches, get runs past the end and throws.
        while (channels.get(position).getDeviceID() != device.getDeviceId() || channels.get(position).getChannelID() != 0) {
            position++;
        }
        return item(rows, position);
    }

    /** Taps the (only) mode and waits for the detail view's result: every action set. */
    private void applyFirstMode() throws Exception {
        RecyclerView modes = (RecyclerView) TestApp.find(header(), R.id.mode_recycler_view);
        TestApp.layout(modes);
        // A plain tap applies the mode, while a long press (used earlier) edits it.
        modes.getChildAt(0).performClick();
        idle();
        View detail = mMain.findViewById(R.id.mode_detail_view);
        assertEquals(View.VISIBLE, detail.getVisibility());
        final TextView result = (TextView) detail.findViewById(R.id.mode_detail_result);
        final String failed = mMain.getString(R.string.mode_detail_failed);
        final String succeeded = mMain.getString(R.string.mode_detail_succeeded);
        // Stops waiting on either result, so a failed apply fails the assertion below right away.
        waitUntil("the mode applied", () -> failed.contentEquals(result.getText()) || succeeded.contentEquals(result.getText()));
        assertEquals(succeeded, result.getText().toString());
    }
}
