/*
 * Exercises the manual add-device page. The first test adds one device by UID and one by IP
 * address, checking that each is stored, logged in with the default login, and passed to the setup
 * wizard. The second test submits the page with each required field missing in turn and checks the
 * toast each time. addAndLogIn opens a fresh add page for every device, fills it, and taps add. It
 * then reads the global manager's edit device, which the wizard intent must carry as the very same
 * object.
 */
package com.android.bc.deviceconfig;

import static com.android.bc.TestApp.type;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.openDeviceAdd;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.startMain;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddFragmentTest {

    @Test
    public void addsByUidAndByAddressThenLogsInAndOffersTheSetup() throws Exception {
        MainActivity activity = startMain();

        addAndLogIn(activity, "IPC00ADDBYUID01", "Front Door");
        Device byUid = GlobalAppManager.getInstance().getDeviceByUID("IPC00ADDBYUID01");
        assertEquals("Front Door", byUid.getDeviceName());

        // No port is typed here, so the 9000 asserted below is what the page supplies when only an
        // address is entered.
        addAndLogIn(activity, "127.0.0.1", "Garage");
        // After the second add the edit device is the address device, and the count of 2 shows
        // that the first device was kept rather than replaced.
        Device byAddress = GlobalAppManager.getInstance().getEditDevice();
        assertEquals("127.0.0.1", byAddress.getDeviceIp());
        assertEquals(9000, byAddress.getDevicePort());
        assertEquals("Garage", byAddress.getDeviceName());
        assertEquals(2, GlobalAppManager.getInstance().getDeviceList().size());
    }

    /**
     * A new device takes the default login; never set up, it goes on to the setup wizard.
     */
    private void addAndLogIn(MainActivity activity, String uidOrAddress, String name) throws Exception {
        View page = openDeviceAdd(activity).getView();
        type(page, R.id.uid_edit, uidOrAddress);
        type(page, R.id.name_edit, name);
        page.findViewById(R.id.add_button).performClick();

        // The edit device is read right after the click; assertSame then requires the wizard
        // intent's DEVICE_OBJ to be that same instance, not an equal copy.
        Device device = GlobalAppManager.getInstance().getEditDevice();
        Intent wizard = waitForStart(activity, InitDeviceActivity.class);
        assertSame(device, wizard.getParcelableExtra("DEVICE_OBJ"));
        assertTrue(device.getIsShowSetupWizard());
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, device.getDeviceState());
        // Null means the add page was closed once the wizard started.
        assertNull(AddDeviceTestHelper.shown(activity, DeviceAddFragment.class));
    }

    @Test
    public void refusesAMissingField() throws Exception {
        MainActivity activity = startMain();
        View page = openDeviceAdd(activity).getView();

        // Each click shows one toast. The checks rely on the page testing the UID, then the port
        // for an address, then the name, so each step fills the field that failed before and
        // empties the next one.
        page.findViewById(R.id.add_button).performClick();
        assertEquals(Utility.getResString(R.string.add_device_page_uid_empty), ShadowToast.getTextOfLatestToast());

        type(page, R.id.uid_edit, "127.0.0.1");
        // An empty port is refused only for an address entry, which is why the UID field holds an
        // address at this step.
        type(page, R.id.port_edit, "");
        page.findViewById(R.id.add_button).performClick();
        assertEquals(Utility.getResString(R.string.add_device_page_port_invalid), ShadowToast.getTextOfLatestToast());

        // The port is still empty, yet the expected toast is about the name, so a UID entry skips
        // the port check.
        type(page, R.id.uid_edit, "IPC00MISSING001");
        type(page, R.id.name_edit, "");
        page.findViewById(R.id.add_button).performClick();
        assertEquals(Utility.getResString(R.string.add_device_page_name_empty), ShadowToast.getTextOfLatestToast());

        // Pending main-looper work runs here, so any add queued by the clicks would have happened
        // before the list is checked to be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, GlobalAppManager.getInstance().getDeviceList().size());
        assertNotNull(AddDeviceTestHelper.shown(activity, DeviceAddFragment.class));
    }
}
