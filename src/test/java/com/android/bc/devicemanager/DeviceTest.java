package com.android.bc.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.TestApp.Answers;
import com.android.bc.TestApp.Command;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.remoteConfig.HDDFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.IntSupplier;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void logsInAgainstTheDevicesOwnUsers() throws Exception {
        final Device recorder = TestApp.addDevice("NVR00LOGIN0001");
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, recorder.getDeviceState());
        assertEquals(4, recorder.getChannelCount());
        assertTrue(recorder.getHasAdminPermission());

        // The admin password is changed on the device; this phone still holds the old one.
        final Answers page = new Answers();
        recorder.postAsync(new Command(() -> recorder.setUserCfgJni(new String[]{"admin"}, new String[]{"s3cret"},
                new int[]{3}, new int[]{1})), BC_CMD_E.E_BC_CMD_SET_USERCFG, page);
        TestApp.waitUntil("the change", () -> !page.calls.isEmpty());
        recorder.closeDeviceAsync();
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR, TestApp.open(recorder));

        // A request can't be sent then: the screen hears of it with the reason.
        final Answers refused = new Answers();
        final Command get = new Command(recorder::remoteGetHddJni);
        recorder.postAsync(get, BC_CMD_E.E_BC_CMD_GET_HDD_CFG, refused);
        TestApp.waitUntil("the refusal", () -> get.failState != null);
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR, get.failState);
        assertTrue(refused.calls.isEmpty());

        recorder.setPassword("s3cret");
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, TestApp.open(recorder));
    }

    /**
     * The storage page reads the recorder's disk, formats it, and reads it again.
     */
    @Test
    public void storagePageReadsAndFormatsTheDevicesDisk() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Device recorder = TestApp.addDevice("NVR00DISK00001");
        final HDDFragment page = TestApp.openSettingsPage(main, recorder, HDDFragment::new);
        final ListView list = (ListView) page.getView().findViewById(R.id.hdd_listview);
        TestApp.waitUntil("the disk list", () -> list.getAdapter().getCount() == 1);
        HDDInfo disk = recorder.getHDDList().get(0);
        assertTrue(disk.getHDDFreeSpace() < disk.getHDDCapacity());

        list.getAdapter().getView(0, null, list).findViewById(R.id.format_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_button).performClick();
        final String done = Utility.getResString(BC_CMD_E.E_BC_CMD_INIT_HDD.getSucceedString());
        TestApp.waitUntil("the format", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        // The page reads the disk again: it is empty now.
        TestApp.waitUntil("the new disk list", () -> recorder.getHDDList() != null
                && recorder.getHDDList().get(0).getHDDFreeSpace() == recorder.getHDDList().get(0).getHDDCapacity());
        assertEquals(View.GONE, page.getView().findViewById(R.id.temp_base_load_data_view).getVisibility());
    }

    /**
     * A day's recordings are what each channel's record schedule made.
     */
    @Test
    public void aDaysRecordingsFollowTheChannelsSchedule() throws Exception {
        final Device recorder = TestApp.addDevice("NVR00REC000001");
        recorder.initRemoteManagerOfDeviceAndChannels();
        final Channel first = recorder.getChannelById(0);
        final Channel second = recorder.getChannelById(1);
        // The schedule page reads the second channel's schedule, then turns it off.
        ask(recorder, second, BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, second::remoteGetRecordTaskInfoJni);
        ask(recorder, second, BC_CMD_E.E_BC_CMD_SET_RECORDSCHED, () -> second.remoteSetRecordTaskInfoJni(false));

        final Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -10);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        final Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 5);
        List<RemoteFileInfo> firstFiles = search(recorder, first, start, end);
        assertEquals(5, firstFiles.size());
        assertEquals("SChedule", firstFiles.get(0).getFileType());
        assertEquals(Collections.emptyList(), search(recorder, second, start, end));
    }

    private static void ask(Device device, Channel channel, BC_CMD_E cmd, IntSupplier send) throws Exception {
        final Answers page = new Answers();
        device.postAsync(new Command(send), cmd, channel, page);
        TestApp.waitUntil(cmd.name(), () -> !page.calls.isEmpty());
        assertEquals(Collections.singletonList("success"), page.calls);
    }

    private static List<RemoteFileInfo> search(Device device, final Channel channel, final Calendar start, final Calendar end) throws Exception {
        ask(device, channel, BC_CMD_E.E_BC_CMD_SEARCH_RECFILES, () -> channel.remoteFileSearchStart(start, end));
        channel.consumePlaybackBuffer();
        return channel.getRemoteFiles();
    }
}
