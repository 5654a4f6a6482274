package com.android.bc.deviceList;

import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.component.HeaderRecycler.HeaderRecyclerView;
import com.android.bc.deviceList.bean.ButtonItem;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.mode.EditModeFragment;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.remoteConfig.DeviceNameChangeFragment;
import com.android.bc.remoteConfig.EditCameraNameFragment;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The main screen's list of simulated devices, its modes, and renaming devices and cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private MainActivity mMain;

    private static CloudServer sCloud;

    /** The list asks the cloud for the account's plan: the cloud stand-in answers. */
    @BeforeClass
    public static void startCloud() throws Exception {
        sCloud = TestApp.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        sCloud.stop();
    }

    @Before
    public void agree() {
        BaseActivity.sAgreed = true;
    }

    @Test
    public void listShowsDevicesAndChannelsWithStateAndSnapshot() throws Exception {
        final Device camera = TestApp.addDevice("IPC00LIST00001");
        final Device recorder = TestApp.addDevice("NVR00LIST00001");
        // The camera's password was changed elsewhere: its login fails.
        camera.setPassword("changed");
        camera.closeDevice();
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR, TestApp.open(camera));
        final List<Channel> channels = recorder.getChannelListSorted();
        waitUntil("the recorder's snapshots", () -> {
            for (Channel channel : channels) {
                if (!new File(channel.getChannelLiveSnapPath()).exists()) {
                    return false;
                }
            }
            return true;
        });
        openList();

        List<Viewable> items = listItems();
        List<Device> devices = GlobalAppManager.getInstance().getDeviceListWithoutBase();
        // This app's list ends with the store button row.
        assertEquals(devices.size() + 1, items.size());
        assertTrue(items.get(devices.size()) instanceof ButtonItem);
        IPCItem cameraItem = (IPCItem) items.get(devices.indexOf(camera));
        assertEquals(camera.getDeviceName(), cameraItem.title);
        assertEquals(mMain.getString(R.string.devices_page_device_status_username_psw_error), cameraItem.connectStatus);
        DeviceItem recorderItem = (DeviceItem) items.get(devices.indexOf(recorder));
        assertEquals(4, recorderItem.cameras.size());
        for (int i = 0; i < 4; i++) {
            CameraItem channelItem = (CameraItem) recorderItem.cameras.get(i);
            assertEquals(channels.get(i).getChannelName(), channelItem.title);
            assertEquals(channels.get(i).getChannelLiveSnapPath(), channelItem.snapImagePath);
            assertTrue(new File(channelItem.snapImagePath).length() > 0);
        }
    }

    @Test
    public void modesAreCreatedEditedAppliedAndDeleted() throws Exception {
        final Device camera = TestApp.addDevice("NVR00MODE00001");
        openList();
        ViewGroup header = header();

        // Create: a mode for the recorder's first camera, with every action it offers.
        RemoteTestSupport.find(header, R.id.mode_describe_layout).performClick();
        idle();
        EditModeFragment create = RemoteTestSupport.shown(mMain, EditModeFragment.class);
        ((TextView) create.getView().findViewById(R.id.mode_name_tv)).setText("Away");
        RemoteTestSupport.tap(mMain, R.id.select_channel_button);
        RemoteTestSupport.save(mMain);
        waitUntil("the list", () -> RemoteTestSupport.top(mMain) != create);
        ModeInfo mode = ModeInfoList.getModeInfoListFromSp().getModeInfoList().get(0);
        assertEquals("Away", mode.getModeName());
        ChannelModeInfo channelMode = mode.getChannelModeInfoList().get(0);
        assertEquals(camera.getDeviceId(), channelMode.getDeviceID());
        assertEquals(0, (int) channelMode.getChannelID());
        assertEquals(1, channelMode.getRecordState());

        // Edit: long-press the mode and turn recording off.
        RecyclerView modes = (RecyclerView) RemoteTestSupport.find(header(), R.id.mode_recycler_view);
        RemoteTestSupport.layout(modes);
        assertEquals(1, modes.getAdapter().getItemCount());
        modes.getChildAt(0).performLongClick();
        idle();
        EditModeFragment edit = RemoteTestSupport.shown(mMain, EditModeFragment.class);
        RemoteTestSupport.tap(mMain, R.id.edit_mode_action2);
        RemoteTestSupport.save(mMain);
        waitUntil("the list", () -> RemoteTestSupport.top(mMain) != edit);
        assertEquals(2, ModeInfoList.getModeInfoListFromSp().getModeInfoList().get(0)
                .getChannelModeInfoList().get(0).getRecordState());

        // Apply: a tap sends the mode to the camera; the detail view shows each camera's result.
        // (The record schedule is switched on the device's own schedule, which the app must have
        // read, as the record page does.)
        final Channel channel = camera.getChannelById(0);
        RemoteTestSupport.fetch(camera, BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, channel, channel::remoteGetRecordTaskInfoJni);
        modes = (RecyclerView) RemoteTestSupport.find(header(), R.id.mode_recycler_view);
        RemoteTestSupport.layout(modes);
        modes.getChildAt(0).performClick();
        idle();
        final View detail = mMain.findViewById(R.id.mode_detail_view);
        assertEquals(View.VISIBLE, detail.getVisibility());
        final TextView result = (TextView) detail.findViewById(R.id.mode_detail_result);
        final String succeeded = mMain.getString(R.string.mode_detail_succeeded);
        waitUntil("the mode applied", () -> succeeded.contentEquals(result.getText()));
        // The camera now records nothing on its schedule.
        RemoteTestSupport.fetch(camera, BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, channel, channel::remoteGetRecordTaskInfoJni);
        assertTrue(!channel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable());

        // The result shows for three seconds, then the detail view closes and the modes are back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.GONE, detail.getVisibility());

        // Delete from the list.
        modes = (RecyclerView) RemoteTestSupport.find(header(), R.id.mode_recycler_view);
        RemoteTestSupport.layout(modes);
        modes.getChildAt(0).findViewById(R.id.mode_item_delete).performClick();
        RemoteTestSupport.answerDialog(true);
        assertTrue(ModeInfoList.getModeInfoListFromSp().getModeInfoList().isEmpty());
        assertEquals(View.VISIBLE, header().findViewById(R.id.mode_describe_layout).getVisibility());
    }

    @Test
    public void renamesADevice() throws Exception {
        final Device camera = TestApp.addDevice("IPC00NAME00001");
        openList();
        // The row's edit button, as its holder wires it.
        final int index = GlobalAppManager.getInstance().getDeviceListWithoutBase().indexOf(camera);
        ((IPCItem) listItems().get(index)).listener.onEitClick(null);
        idle();
        RemoteTestSupport.shown(mMain, DeviceNameChangeFragment.class);
        RemoteTestSupport.type(mMain, R.id.edit_name_edit_text, "Garden");
        RemoteTestSupport.save(mMain);
        waitUntil("the list", () -> RemoteTestSupport.top(mMain) instanceof com.android.bc.deviceconfig.MainFragment
                || RemoteTestSupport.top(mMain) instanceof DeviceListFragment);
        assertEquals("Garden", camera.getDeviceName());
        // The camera holds the new name: asked again, it answers with it.
        RemoteTestSupport.fetch(camera, BC_CMD_E.E_BC_CMD_GET_SYS, camera, camera::remoteGetSysGeneralCfgJni);
        assertEquals("Garden", camera.getDeviceRemoteManager().getSysGeneral().mDeviceName);
        assertEquals("Garden", ((IPCItem) listItems().get(index)).title);
    }

    @Test
    public void renamesACamera() throws Exception {
        final Device recorder = TestApp.addDevice("NVR00NAME00001");
        openList();
        RemoteTestSupport.tap(mMain, R.id.camera_edit_name);
        EditCameraNameFragment page = RemoteTestSupport.shown(mMain, EditCameraNameFragment.class);
        final Channel channel = GlobalAppManager.getInstance().getEditChannel();
        waitUntil("the camera's name", () -> channel.getChannelRemoteManager().getOSDData() != null);
        RemoteTestSupport.type(mMain, R.id.edit_name_edit_text, "Gate");
        RemoteTestSupport.save(mMain);
        waitUntil("the list", () -> RemoteTestSupport.top(mMain) != page);
        assertEquals("Gate", channel.getChannelName());
        // The camera holds the new name: asked again, it answers with it.
        RemoteTestSupport.fetch(recorder, BC_CMD_E.E_BC_CMD_GET_OSD, channel, channel::remoteGetOSDJni);
        assertEquals("Gate", channel.getChannelRemoteManager().getOSDData().getChannelName());
        final int index = GlobalAppManager.getInstance().getDeviceListWithoutBase().indexOf(recorder);
        waitUntil("the list", () -> "Gate".equals(((CameraItem) ((DeviceItem) listItems().get(index)).cameras
                .get(recorder.getChannelListSorted().indexOf(channel))).title));
    }

    private void openList() throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        waitUntil("the device list", () -> listFragment() != null && listFragment().getView() != null);
    }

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
        BCRecyclerAdapter adapter = ReflectionHelpers.getField(listFragment(), "mRecyclerAdapter");
        return adapter.getData();
    }

    /** The modes above the list. */
    private ViewGroup header() {
        HeaderRecyclerView list = (HeaderRecyclerView) mMain.findViewById(R.id.rcy_device_list);
        return (ViewGroup) list.getNormalHeader().getContainer();
    }
}
