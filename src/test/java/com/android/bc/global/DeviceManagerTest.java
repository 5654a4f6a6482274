/*
 * Checks what the global manager restores from its database after init runs again. Changes saved
 * through updateDeviceInDB and updateChannelInfoInDB must survive, a removed device must stay
 * gone, and the restored devices must be new Device objects. The second test checks that a device
 * set only as the edit device, never listed, still gets its login answer and channel count.
 */
package com.android.bc.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.bc.TestApp;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    @Test
    public void devicesChannelsAndTheirSettingsOutliveARestart() throws Exception {
        GlobalAppManager manager = GlobalAppManager.getInstance();
        Device recorder = TestApp.addDevice("NVR00KEEP00001");
        Device camera = TestApp.addDevice("IPC00KEEP00002");
        // What the settings pages change and store.
        recorder.setDeviceName("Shop");
        // With {3, 2, 1, 0} the first sorted position holds channel id 3, which is what the check
        // after the restart expects.
        recorder.setIndexArray(new int[]{3, 2, 1, 0});
        recorder.setIsPushOn(true);
        manager.updateDeviceInDB(recorder);
        Channel third = recorder.getChannelById(2);
        // Marks channel id 2 as selected; after the restart getPreviewSelChannels must return
        // exactly that one channel.
        third.setIsSelected(1);
        manager.updateChannelInfoInDB(third.getDBChannelInfo());
        // The camera is removed from both the database and the list, so only the recorder comes
        // back.
        manager.removeDeviceFromDBAndDeviceManagerById(camera.getDeviceId());

        // A new start reads the database, as initApplication does.
        manager.init(RuntimeEnvironment.getApplication(), AppClient.getDBName());

        List<Device> devices = manager.getDeviceList();
        assertEquals(1, devices.size());
        Device kept = devices.get(0);
        assertNotSame(recorder, kept);
        assertEquals("NVR00KEEP00001", kept.getDeviceUid());
        assertEquals("Shop", kept.getDeviceName());
        assertTrue(kept.getIsPushOn());
        // The channel count came from the login; the stored channels are back before any login.
        assertEquals(4, kept.getChannelCount());
        assertSame(kept.getChannelById(3), kept.getChannelAtIndexSorted(0));
        assertEquals(Collections.singletonList(kept.getChannelById(2)), manager.getPreviewSelChannels());
        // A login on the reloaded device still succeeds with the stored credentials.
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, TestApp.open(kept));
    }

    /**
     * The device being added is not listed yet; its login answer must still reach it.
     */
    @Test
    public void answersReachTheDeviceBeingAddedBeforeItIsListed() throws Exception {
        // A bare Device holding only a UID, never added to the manager's list.
        Device device = new Device();
        device.setDeviceUid("IPC00ADDING0001");
        GlobalAppManager.getInstance().setEditDevice(device);
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, TestApp.open(device));
        // The channel count of one can only have come from the login answer, which shows that the
        // answer reached this unlisted device.
        assertEquals(1, device.getChannelCount());
    }
}
