/*
 * Drives a device's remote settings screens through the UI, then reads the device's state back
 * with a fresh fetch to check that the change reached the device. One test formats the first disk
 * of a recorder from the storage page. The other lists the Wi-Fi rows on a camera's network page,
 * checks which row is marked as joined, and joins a network whose name is typed in. Each test
 * opens settings for its device ID with openSettings and gets the Device for the same ID through
 * device, and later fetches read from that Device.
 */
package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.answerDialog;
import static com.android.bc.TestApp.find;
import static com.android.bc.TestApp.layout;
import static com.android.bc.TestApp.save;
import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.tapText;
import static com.android.bc.TestApp.type;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.openSettings;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The disks of a recorder, formatted from the storage page, and a camera's network and Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageAndNetworkTest {

    @Test
    public void formatFromTheStoragePageEmptiesTheDisk() throws Exception {
        MainActivity main = openSettings("NVR0HDD00001");
        Device device = device("NVR0HDD00001");
        tap(main, R.id.more_head_item);
        tapText(main, R.string.common_view_storage);
        shown(main, HDDFragment.class);
        tap(main, R.id.format_btn);
        answerDialog(true);
        HDDFragment page = shown(main, HDDFragment.class);
        // The page shows progress while the format is in flight. Waiting for it to hide keeps the
        // fetch below from reading the disk before the format is done.
        waitUntil("formatted", () -> !page.isProgressShowing());
        // A recorder reloads its disks in place.
        shown(main, HDDFragment.class);

        // Re-reads the disk configuration from the device instead of trusting the page. It then
        // compares the first disk's free space with its capacity at zero tolerance, because a
        // formatted disk has all of it free.
        fetch(device, BC_CMD_E.E_BC_CMD_GET_HDD_CFG, device, device::remoteGetHddJni);
        HDDInfo disk = device.getHDDList().get(0);
        assertEquals(disk.getHDDCapacity(), disk.getHDDFreeSpace(), 0f);
    }

    @Test
    public void networkPageListsTheJoinedNetworkAndThoseInReachAndJoinsAnotherTyped() throws Exception {
        MainActivity main = openSettings("IPC0WIFI0001");
        Device device = device("IPC0WIFI0001");
        tap(main, R.id.wifi_head_item);
        View page = shown(main, NetworkStatsFragment.class).getView();
        // A layout pass makes the RecyclerView create its child rows. Without it getChildCount
        // would be zero and the list would come out empty.
        layout(page);
        RecyclerView rows = (RecyclerView) find(page, R.id.recycler);
        List<String> networks = new ArrayList<>();
        // Only children that hold an im_title view count as network rows; any other child is
        // skipped, so the list holds names alone.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View title = find(rows.getChildAt(i), R.id.im_title);
            if (title != null) {
                networks.add(((TextView) title).getText().toString());
            }
        }
        // The network it joined, marked, then the others in its reach.
        assertEquals(Arrays.asList("Home", "Office", "Guest"), networks);
        // Going from the first im_left view to its parent's title shows that the mark sits on the
        // joined network's row.
        View mark = find(rows, R.id.im_left);
        assertEquals("Home", ((TextView) ((View) mark.getParent()).findViewById(R.id.im_title)).getText().toString());
        tapText(main, R.string.wifi_config_page_network_list_other);
        shown(main, InputWifiSSIDFragment.class);
        type(main, R.id.tv_ssid, "HomeNet");
        type(main, R.id.tv_password, "pass1234");
        save(main);
        shown(main, NetworkStatsFragment.class);

        // Clearing the cached Wi-Fi info first means the value read afterwards can only come from
        // this fetch, not from what the page left behind.
        device.getDeviceRemoteManager().setWifiInfo(null);
        fetch(device, BC_CMD_E.E_BC_CMD_GET_WIFI_INFO, device, device::remoteGetWifiInfoJni);
        BCWifiInfo wifi = device.getDeviceRemoteManager().getWifiInfo();
        assertEquals("HomeNet", wifi.getSSid());
        assertEquals("pass1234", wifi.getPassword());
    }
}
