/*
 * Checks two ways that the cloud's knowledge reaches devices on the phone. In the first test,
 * logging in through the login screen imports a camera bound to the account on the cloud, and the
 * list marks it as bound to the account. In the second, a device already stored on the phone is
 * logged in by the app at start-up, which offers an urgent firmware package held by the cloud and
 * installs it on acceptance. mDevice holds whichever device a test created, so tearDown can remove
 * it from the database and the device manager.
 */
package com.android.bc.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.android.bc.CloudStorage.UrgentUploadUpdateDialog;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.account.AccountManager;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.deviceList.convert.IPCConverter;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CloudDeviceStateTest {
    private CloudServer mServer;
    private Device mDevice;

    @Before
    public void setUp() throws Exception {
        mServer = CloudTestHelper.startServer();
    }

    @After
    public void tearDown() {
        // Only a test that set mDevice has a device to remove. The first test sets it after the
        // camera appears, so it stays null if the wait times out.
        if (mDevice != null) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(mDevice.getDeviceId());
        }
        mServer.stop();
    }

    @Test
    public void loginBringsTheAccountsCameraIntoTheListMarkedAsBound() throws Exception {
        // A camera of this account, bound on the cloud but not on this phone.
        final String uid = "CLOUDCAM" + System.nanoTime();
        CloudTestHelper.registerAndLogin(mServer, "dora@example.com", "password1", true);
        CloudTestHelper.bindDeviceOnCloud(mServer, uid, "Porch");
        // The logout leaves the cloud binding in place but the phone logged out, so only the login
        // below can bring the camera in.
        AccountManager.getInstance().logout();

        LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        View root = activity.findViewById(R.id.activity_fragment_container);
        TestApp.type(root, R.id.login_edit_username, "dora@example.com");
        TestApp.type(root, R.id.login_edit_password, "password1");
        root.findViewById(R.id.btn_login).performClick();

        // Polls until the login's follow-up work adds the device with this UID to the device list.
        TestApp.waitUntil("the answer", () -> GlobalAppManager.getInstance().getDeviceByUID(uid) != null);
        mDevice = GlobalAppManager.getInstance().getDeviceByUID(uid);
        assertEquals("Porch", mDevice.getDeviceName());
        // The list item built from the device carries isAccount, which marks it as bound to the
        // account.
        assertTrue(((IPCItem) IPCConverter.getsInstance().convertDevice(mDevice)).isAccount);
    }

    @Test
    public void aCameraLoggingInIsOfferedTheUrgentPackageTheCloudHolds() throws Exception {
        // The cloud is given an "assist" firmware package of 4096 zero bytes before the app
        // starts, so the start-up check finds it.
        mServer.setFirmware("assist", "v2.0.0.2000_20020200", "urgent_fix.pak", new byte[4096]);
        // A camera added on an earlier run (each camera is checked once a run, so this one is new
        // to the run); the app logs it in itself once started.
        mDevice = new Device();
        mDevice.setDeviceUid("URGENT" + System.nanoTime());
        // The device is stored before startApp, so the app finds it at start and logs it in.
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(mDevice);
        TestApp.startApp();

        TestApp.waitUntil("the answer", () -> ShadowDialog.getLatestDialog() instanceof UrgentUploadUpdateDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // On a screen that stays, not on the splash that has given way to the main screen.
        assertFalse(((Activity) ((ContextWrapper) offer.getContext()).getBaseContext()).isFinishing());
        assertTrue(mDevice.isUrgentUpdateAvailable);
        File pkg = new File(mDevice.getUrgentUploadUpdateFilePath());
        assertEquals("urgent_fix.pak", pkg.getName());
        // The downloaded file keeps the package's name and its full 4096 bytes.
        assertEquals(4096, pkg.length());

        // Taken, the package goes to the camera, which comes back with the version it carries.
        offer.findViewById(R.id.right_btn).performClick();
        TextView state = (TextView) offer.findViewById(R.id.state_tv);
        // The state text switches to the upgrade tip once the camera has taken the package.
        TestApp.waitUntil("the upgrade", () -> state.getText().toString().equals(offer.getContext().getString(R.string.common_view_upgrade_tip)));
        // After the upgrade, the camera reports the version that the package was registered with.
        assertEquals("v2.0.0.2000_20020200", mDevice.getFirmwareVer());
    }
}
