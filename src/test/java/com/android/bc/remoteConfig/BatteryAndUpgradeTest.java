/*
 * Checks a battery camera's pages and two firmware upgrade paths, each test starting from a device
 * set up for its UID. The battery test restarts the app manager so the device comes back from the
 * database, then reads its percentage on the home row, the statistics page and the cellular
 * battery page. The cloud upgrade starts a local cloud server that offers a file and stops it in
 * finally, even when an assert fails. The urgent upgrade writes a package into the cache and
 * records its path and version on the device before opening the upgrade page.
 */
package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.back;
import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.top;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.TestApp.waitWithClock;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.openFromList;
import static com.android.bc.remoteConfig.RemoteTestSupport.setUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceconfig.BatteryInfo.GoBatteryInfoFragment;
import com.android.bc.deviceconfig.BatteryStatisticsFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.info.AppClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A battery camera's battery pages, and the firmware upgrades: from a file the cloud offers, and
 * the urgent one from a package already downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryAndUpgradeTest {

    @Test
    public void batteryRowOpensTheStatisticsOfTheLastDays() throws Exception {
        // Added and set up on an earlier run: this start reads it back from the database, logged
        // out, and the settings page logs it in.
        setUp("BAT0BATT0001");
        GlobalAppManager.getInstance().release();
        // release comes before init with the same database name, so the manager starts over from
        // what is stored.
        GlobalAppManager.getInstance().init(RuntimeEnvironment.getApplication(), AppClient.getDBName());
        MainActivity main = openFromList(TestApp.startApp());
        TextView homePercent = (TextView) top(main).getView().findViewById(R.id.barttery_textview);
        // The home row shows 80% once the device's state has arrived.
        waitUntil("the battery row", () -> homePercent.getText().toString().equals("80%"));
        tap(main, R.id.battery_item_layout);
        View page = shown(main, BatteryStatisticsFragment.class).getView();
        assertEquals("80%", ((TextView) page.findViewById(R.id.battery_percent_text)).getText().toString());
        // The statistics behind the page hold at least one entry of working seconds.
        assertTrue(device("BAT0BATT0001").getChannelAtIndexUnsorted(0).getBatteryAnalysis().workSeconds.length > 0);

        // The cellular camera's page asks the camera for its state itself.
        ((BCFragment) top(main)).goToSubFragment(new GoBatteryInfoFragment());
        // Waits on this page's own text, because this page gets its state by asking the camera.
        TextView percent = (TextView) shown(main, GoBatteryInfoFragment.class).getView().findViewById(R.id.battery_percent_text);
        waitUntil("the battery state", () -> percent.getText().toString().equals("80%"));
    }

    @Test
    public void firmwareFileTheCloudOffersIsUploadedAndTheDeviceComesBackNewer() throws Exception {
        CloudServer server = TestApp.startCloud();
        try {
            // The cloud offers version v3.0.0 as a file of 2048 zero bytes.
            server.setFirmware("cloud", "v3.0.0", "IPC_v3.0.0.pak", new byte[2048]);
            Device device = setUp("IPC0UPG00001");
            // The activity gets no intent extras here; the device it works on goes in through
            // setEditDevice before the activity is built.
            GlobalAppManager.getInstance().setEditDevice(device);
            CloudUpdateDeviceActivity activity = Robolectric.buildActivity(CloudUpdateDeviceActivity.class).setup().get();
            // The activity finishing is the sign that the upgrade went through; the version is
            // then fetched from the device.
            waitWithClock("the page closes after the upgrade", activity::isFinishing);
            fetch(device, BC_CMD_E.E_BC_CMD_GET_VERSION, device, device::remoteGetSystemVersionJni);
            assertEquals("v3.0.0", device.getDeviceRemoteManager().getSystemInfo().getFwVer());
        } finally {
            server.stop();
        }
    }

    @Test
    public void urgentPackageIsUploadedToTheDevice() throws Exception {
        Device device = setUp("IPC0URG00001");
        MainActivity main = openFromList(TestApp.startApp());
        // The package is written into the app's cache directory.
        File pack = new File(main.getCacheDir(), "urgent.pak");
        try (FileOutputStream out = new FileOutputStream(pack)) {
            // A firmware file: its version at its head, ended by a zero byte.
            out.write("v2.0.0.3000_20030300\0".getBytes(StandardCharsets.UTF_8));
            // A body of 1024 zero bytes follows the version head.
            out.write(new byte[1024]);
        }
        // As the board check leaves it: the package and the version it brings.
        device.saveUrgentUploadUpdateFilePath(pack.getPath(), true);
        // The same string as the file's head, and the same one the info page must show at the end.
        device.urgentUpdateTargetVersion = "v2.0.0.3000_20030300";
        ((BCFragment) top(main)).goToSubFragment(new UrgentUploadUpgradeFragment());
        TextView state = (TextView) shown(main, UrgentUploadUpgradeFragment.class).getView().findViewById(R.id.current_state);
        // Waits until the state text shows the upgrade-complete string.
        waitWithClock("upgraded", () -> state.getText().toString().equals(main.getString(R.string.common_view_upgrade_complete)));
        back(main);
        // Going back lands on the remote settings page, where the info row opens the device
        // information.
        shown(main, RemoteSettingsFragment.class);
        tap(main, R.id.info_head_tiem);
        View info = shown(main, RemoteDeviceInfoFragment.class).getView();
        assertEquals("v2.0.0.3000_20030300", ((TextView) info.findViewById(R.id.device_info_firmware)).getText().toString());
    }
}
