package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.find;
import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.layout;
import static com.android.bc.TestApp.top;
import static com.android.bc.TestApp.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.StatementDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Opens a simulated device's settings from the device list, taps the screens as the user does and
 * waits for the device's answers, which come on other threads through the main looper.
 */
public final class RemoteTestSupport {
    /** The admin password the devices are set up with. */
    public static final String PASSWORD = "abc123";

    private RemoteTestSupport() {
    }

    /**
     * Adds the device (its kind follows the UID), sets it up and logs in; then opens its settings
     * from the list.
     */
    public static MainActivity openSettings(String uid) throws Exception {
        setUp(uid);
        return openFromList();
    }

    /** Adds the device and sets it up as the setup wizard does: the admin password given. */
    public static Device setUp(String uid) throws Exception {
        final Device device = TestApp.addDevice(uid);
        fetch(device, BC_CMD_E.E_BC_CMD_FORCE_PASSWORD, device, () -> device.remoteModifyDevicePassword(PASSWORD));
        logIn(device, "admin", PASSWORD);
        return device;
    }

    /** Has the app log in to the device with this login from now on, as the login page does. */
    public static void logIn(Device device, String user, String password) throws Exception {
        device.setUserName(user);
        device.setPassword(password);
        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(device);
        TestApp.open(device);
    }

    /**
     * Starts the main screen and taps the settings button of the (only) listed device; returns
     * once the settings page has loaded.
     */
    public static MainActivity openFromList() throws Exception {
        return openFromList(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The same on a main screen already up (as the app's start opens it). */
    public static MainActivity openFromList(final MainActivity main) throws Exception {
        idle();
        // The first start asks to agree to the statement before anything is listed.
        Dialog statement = ShadowDialog.getLatestDialog();
        if (statement instanceof StatementDialog && statement.isShowing()) {
            statement.findViewById(R.id.btn).performClick();
            idle();
        }
        final View list = main.findViewById(R.id.rcy_device_list);
        final View[] button = new View[1];
        waitUntil("the device listed", () -> {
            layout(list);
            button[0] = find(list, R.id.recycle_item_config) != null ? find(list, R.id.recycle_item_config)
                    : find(list, R.id.device_setting);
            return button[0] != null;
        });
        button[0].performClick();
        waitUntil("settings loaded", () -> {
            Fragment top = top(main);
            // Loaded, or refused for a user who is not an admin: the more button works then.
            return top instanceof RemoteSettingsFragment && top.getView().findViewById(R.id.more_head_item).isEnabled();
        });
        return main;
    }

    public static Device device(String uid) {
        return GlobalAppManager.getInstance().getDeviceByUID(uid);
    }

    /**
     * Asks the device again through the app's own get call, for the given command and handle
     * (the device or a channel), and waits for the answer the call stores.
     */
    public static void fetch(Device device, BC_CMD_E cmd, Object handle, final Callable<Integer> get) throws Exception {
        final TestApp.Answers answers = new TestApp.Answers();
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                try {
                    return get.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int ret) {
                answers.calls.add("refused");
            }
        }, cmd, handle, answers);
        waitUntil(cmd.name(), () -> !answers.calls.isEmpty());
        assertTrue(cmd.name() + " " + answers.calls, answers.calls.get(0).startsWith("success"));
    }
}
