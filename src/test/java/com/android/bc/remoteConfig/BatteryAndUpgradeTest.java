package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.top;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.TestApp.waitWithClock;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.openSettings;
import static com.android.bc.remoteConfig.RemoteTestSupport.setUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A battery camera's battery pages, and the firmware upgrades: from a file the cloud offers, and
 * the urgent one from a package already downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryAndUpgradeTest {

    @Test
    public void batteryRowOpensTheStatisticsOfTheLastDays() throws Exception {
        MainActivity main = openSettings("BAT0BATT0001");
        TextView homePercent = (TextView) top(main).getView().findViewById(R.id.barttery_textview);
        waitUntil("the battery row", () -> homePercent.getText().toString().equals("80%"));
        tap(main, R.id.battery_item_layout);
        View page = shown(main, BatteryStatisticsFragment.class).getView();
        assertEquals("80%", ((TextView) page.findViewById(R.id.battery_percent_text)).getText().toString());
        assertTrue(device("BAT0BATT0001").getChannelAtIndexUnsorted(0).getBatteryAnalysis().workSeconds.length > 0);

        // The cellular camera's page asks the camera for its state itself.
        ((BCFragment) top(main)).goToSubFragment(new GoBatteryInfoFragment());
        TextView percent = (TextView) shown(main, GoBatteryInfoFragment.class).getView().findViewById(R.id.battery_percent_text);
        waitUntil("the battery state", () -> percent.getText().toString().equals("80%"));
    }

    @Test
    public void firmwareFileTheCloudOffersIsUploadedAndTheDeviceComesBackNewer() throws Exception {
        CloudServer server = TestApp.startCloud();
        try {
            server.setFirmware("cloud", "v3.0.0", "IPC_v3.0.0.pak", new byte[2048]);
            Device device = setUp("IPC0UPG00001");
            String old = device.getFirmwareVer();
            GlobalAppManager.getInstance().setEditDevice(device);
            CloudUpdateDeviceActivity activity = Robolectric.buildActivity(CloudUpdateDeviceActivity.class).setup().get();
            waitWithClock("the page closes after the upgrade", activity::isFinishing);
            fetch(device, BC_CMD_E.E_BC_CMD_GET_VERSION, device, device::remoteGetSystemVersionJni);
            assertNotEquals(old, device.getDeviceRemoteManager().getSystemInfo().getFwVer());
        } finally {
            server.stop();
        }
    }

    @Test
    public void urgentPackageIsUploadedToTheDevice() throws Exception {
        MainActivity main = openSettings("IPC0URG00001");
        Device device = device("IPC0URG00001");
        String old = device.getFirmwareVer();
        File pack = new File(main.getCacheDir(), "urgent.pak");
        try (FileOutputStream out = new FileOutputStream(pack)) {
            out.write(new byte[1024]);
        }
        // As the board check leaves it: the package and the version it brings (the simulated
        // device counts one up).
        device.saveUrgentUploadUpdateFilePath(pack.getPath(), true);
        device.urgentUpdateTargetVersion = old + "1";
        ((BCFragment) top(main)).goToSubFragment(new UrgentUploadUpgradeFragment());
        TextView state = (TextView) shown(main, UrgentUploadUpgradeFragment.class).getView().findViewById(R.id.current_state);
        waitWithClock("upgraded", () -> state.getText().toString().equals(main.getString(R.string.common_view_upgrade_complete)));
        fetch(device, BC_CMD_E.E_BC_CMD_GET_VERSION, device, device::remoteGetSystemVersionJni);
        assertNotEquals(old, device.getDeviceRemoteManager().getSystemInfo().getFwVer());
    }
}
