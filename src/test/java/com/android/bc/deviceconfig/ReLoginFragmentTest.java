/*
 * Covers the login page that appears when an added device refuses the stored password. The first
 * test changes the device's admin password through the native API before adding it by UID. It then
 * enters a wrong password to bring up the hint, and the right one to start the player. The second
 * test holds the device's command queue, submits a login, and leaves the page before the answer
 * arrives. It then releases the queue and checks that no activity is started and the wizard flag
 * stays set.
 */
package com.android.bc.deviceconfig;

import static com.android.bc.TestApp.type;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.openDeviceAdd;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.shown;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.startMain;
import static com.android.bc.deviceconfig.AddDeviceTestHelper.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.android.bc.MainActivity;
import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ReLoginFragmentTest {
    private static final String UID = "IPC00RELOGIN001";

    /**
     * The camera's admin password was set on another phone before it is added here.
     */
    private static void setPasswordElsewhere(String uid, String password) {
        // The session is opened straight through the native layer with an empty address, port 0,
        // and user admin with an empty password. The force-password command is sent and the handle
        // removed, so the app itself starts with no open session for this UID.
        int handle = JniAPI.nativeAddDevice(uid, "", 0);
        JniAPI.nativeOpenDevice(handle, "admin", "");
        JniAPI.nativeSendCommand(handle, -1, BC_CMD_E.E_BC_CMD_FORCE_PASSWORD.getValue(), password);
        JniAPI.nativeRemoveDevice(handle);
    }

    @Test
    public void wrongPasswordOpensReLoginWhichLogsInWithTheRightOne() throws Exception {
        setPasswordElsewhere(UID, "secret1");
        final MainActivity activity = startMain();
        View page = openDeviceAdd(activity).getView();
        type(page, R.id.uid_edit, UID);
        // The default login now fails against the changed password, which is what opens the page
        // under test.
        page.findViewById(R.id.add_button).performClick();

        waitUntil("the login page opens", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity, ReLoginFragment.class) != null;
            }
        });
        final View login = shown(activity, ReLoginFragment.class).getView();
        // The password field is a composite view, and the typed text goes into its edt_common
        // child.
        EditText password = (EditText) login.findViewById(R.id.edt_password).findViewById(R.id.edt_common);
        // The hint view is captured before the clicks so the polling lambda can read its
        // visibility.
        final View passwordError = login.findViewById(R.id.tv_password_hint);

        password.setText("wrong");
        login.findViewById(R.id.btn_next).performClick();
        waitUntil("the wrong password is told", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return passwordError.getVisibility() == View.VISIBLE;
            }
        });

        password.setText("secret1");
        login.findViewById(R.id.btn_next).performClick();
        // The right password leads to the player rather than the wizard, since the device's
        // password was already set elsewhere.
        waitForStart(activity, PlayerActivity.class);
        Device device = GlobalAppManager.getInstance().getDeviceByUID(UID);
        assertTrue(device.isDeviceOpen());
        assertEquals("secret1", device.getPassword());
        assertFalse(device.getIsShowSetupWizard());
    }

    @Test
    public void leavingWhileTheLoginRunsOpensNoWizard() throws Exception {
        // A camera not set up yet, whose password kept here is wrong.
        final Device device = TestApp.addDevice("IPC00RELOGIN002");
        // The stored password is wrong, and the test types an empty one below; the later wait on
        // isDeviceOpen shows the typed password is what logs the device in.
        device.setPassword("wrong");
        // The page works on the manager's edit device, so that device is set before the page is
        // opened.
        GlobalAppManager.getInstance().setEditDevice(device);
        MainActivity activity = startMain();
        ReLoginFragment login = new ReLoginFragment();
        ((BCFragment) TestApp.top(activity)).goToSubFragment(login);
        TestApp.idle();

        // The latch is counted down only after the page has been left, so the login sent by the
        // click stays pending until then.
        CountDownLatch busy = TestApp.holdQueue(device);
        ((EditText) login.getView().findViewById(R.id.edt_password).findViewById(R.id.edt_common)).setText("");
        login.getView().findViewById(R.id.btn_next).performClick();
        // The page is left while the login is still pending; the answer that arrives afterwards
        // must not start the wizard.
        login.onBackPressed();
        TestApp.idle();
        busy.countDown();
        waitUntil("the login", device::isDeviceOpen);
        // The looper runs once more after the login opens the device, so any callback posted by
        // that answer has run before the checks.
        TestApp.idle();
        assertTrue(device.getIsShowSetupWizard());
        // Null means no activity of any kind was started after the page was left.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
