/*
 * Drives the setup wizard started for a newly added device through its password, Wi-Fi, and finish
 * steps. Each step is checked for its effect on the same Device object: first the password, then
 * the Wi-Fi SSID in its remote manager. The last step writes a PNG of the device code to the
 * capture folder and clears the wizard flag. The second test recreates the wizard activity and
 * counts password fragments, checking that a configuration change does not add a second copy of
 * the first step. Both tests build the wizard from the intent that addNewDevice returns.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.addNewDevice;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.shown;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InitDeviceActivityTest {
    private static final String UID = "IPC00NEWSETUP01";

    @Test
    public void setsUpANewDevicesPasswordAndWifiThenSavesItsCode() throws Exception {
        Intent intent = addNewDevice(startMain(), UID);
        final Device device = GlobalAppManager.getInstance().getDeviceByUID(UID);
        // setup() runs create, start, and resume, so the first step's fragment is already shown
        // when its views are read below.
        final InitDeviceActivity wizard = Robolectric.buildActivity(InitDeviceActivity.class, intent).setup().get();

        // The password and its confirmation are typed equal, so the step accepts them and moves on
        // to Wi-Fi.
        View passwordPage = shown(wizard, InitPasswordFragment.class).getView();
        ((CommonEditPasswordItem) passwordPage.findViewById(R.id.edit_pw_item)).getEditText().setText("abc123");
        ((CommonEditPasswordItem) passwordPage.findViewById(R.id.confirm_pw_item)).getEditText().setText("abc123");
        passwordPage.findViewById(R.id.next_btn).performClick();
        // The step change is not immediate, so the test polls for the Wi-Fi page; the password is
        // asserted only after that page shows.
        waitUntil("the Wi-Fi step shows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(wizard, EditWifiPasswordFragment.class) != null;
            }
        });
        assertEquals("abc123", device.getPassword());

        View wifiPage = shown(wizard, EditWifiPasswordFragment.class).getView();
        ((android.widget.EditText) wifiPage.findViewById(R.id.ssid_edit)).setText("HomeWifi");
        ((CommonEditPasswordItem) wifiPage.findViewById(R.id.password_edit)).getEditText().setText("wifipass1");
        ((BCNavigationBar) wifiPage.findViewById(R.id.temp_base_navigation_bar)).getRightTv().performClick();
        // The Wi-Fi step is submitted from the navigation bar's right text rather than a button in
        // the page; the test then waits for the finish step.
        waitUntil("the finish step shows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(wizard, InitFinishFragment.class) != null;
            }
        });
        assertEquals("HomeWifi", device.getDeviceRemoteManager().getWifiInfo().getSSid());

        // The finish step's image is expected in the app's capture folder, so storage write
        // permission is granted before the click. The file checked below is named Camera_ followed
        // by the UID and .png.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shown(wizard, InitFinishFragment.class).getView().findViewById(R.id.next_btn).performClick();
        waitUntil("the wizard closes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polling isFinishing means the wizard has called finish after its last step; the
                // file and flag are checked only after that.
                return wizard.isFinishing();
            }
        });
        File code = new File(GlobalApplication.getInstance().getAppUserCaptureFolder(), "Camera_" + UID + ".png");
        assertTrue(code.exists());
        assertFalse(device.getIsShowSetupWizard());
    }

    @Test
    public void aTurnedWizardKeepsItsStepOnce() throws Exception {
        Intent intent = addNewDevice(startMain(), UID);
        ActivityController<InitDeviceActivity> wizard = Robolectric.buildActivity(InitDeviceActivity.class, intent).setup();
        // recreate destroys and rebuilds the activity as a configuration change would, and the
        // fragment manager restores saved fragments. A wizard that also added its first step again
        // would therefore hold two password pages.
        wizard.recreate();
        int passwordPages = 0;
        for (Fragment fragment : wizard.get().getSupportFragmentManager().getFragments()) {
            // Only InitPasswordFragment instances are counted; other fragments in the manager are
            // ignored.
            passwordPages += fragment instanceof InitPasswordFragment ? 1 : 0;
        }
        assertEquals(1, passwordPages);
    }
}
