package com.android.bc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/**
 * Shared steps of the tests: devices added and logged in through the app's own classes, and
 * waiting for answers that come on the devices' queues and the SDK thread and reach the screens
 * through the paused main looper.
 */
public final class TestApp {
    private TestApp() {
    }

    /**
     * Adds a simulated device by UID as the add page does (SDK handle, database, device list) and
     * logs in with the default login.
     */
    public static Device addDevice(String uid) throws Exception {
        Device device = new Device();
        device.setDeviceUid(uid);
        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        open(device);
        return device;
    }

    /**
     * Sets a new device up as the setup wizard does (its admin password, then a new login with
     * it), so that the device list opens it rather than the wizard.
     */
    public static void setUp(final Device device, final String password) throws Exception {
        ask(device, device, BC_CMD_E.E_BC_CMD_FORCE_PASSWORD, () -> device.remoteModifyDevicePassword(password));
        device.setPassword(password);
        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(device);
        open(device);
    }

    /**
     * Sends a request about handle (the device or a channel) as a screen does and waits for the
     * answer: "success", "fail" or "timeout".
     */
    public static String ask(Device device, Object handle, BC_CMD_E cmd, IntSupplier send) throws Exception {
        final Answers answers = new Answers();
        device.postAsync(new Command(send), cmd, handle, answers);
        waitUntil(cmd.name(), () -> !answers.calls.isEmpty());
        return answers.calls.get(0);
    }

    /**
     * Logs the device in on its own queue with its stored login; returns the state it ends in.
     */
    public static BC_DEVICE_STATE_E open(final Device device) throws Exception {
        final AtomicReference<BC_DEVICE_STATE_E> state = new AtomicReference<>();
        device.post(new Runnable() {
            @Override
            public void run() {
                device.openDevice();
                state.set(device.getDeviceState());
            }
        });
        waitUntil("the login answer", () -> state.get() != null);
        return state.get();
    }

    /**
     * Opens a device's settings page over the device list as the list's settings button does:
     * the device becomes the edited one, then the page is made (it reads the device when made).
     */
    public static <T extends BCFragment> T openSettingsPage(MainActivity main, Device device, Supplier<T> page) {
        device.initRemoteManagerOfDeviceAndChannels();
        GlobalAppManager.getInstance().setEditDevice(device);
        GlobalAppManager.getInstance().setEditChannel(device.getFirstChannelWithCamera());
        T fragment = page.get();
        ((BCFragment) main.getSupportFragmentManager().getFragments().get(0)).goToSubFragment(fragment);
        idle();
        return fragment;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * The cloud stand-in on this machine, which the app's HTTP client is pointed at.
     */
    public static CloudServer startCloud() throws Exception {
        CloudServer server = new CloudServer();
        server.start();
        System.setProperty(HttpClientFactory.CLOUD_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    /**
     * A request as the screens post it with Device.postAsync; onFail notes the device's state.
     */
    public static class Command implements Device.DeviceCommand {
        private final IntSupplier mSend;
        public volatile BC_DEVICE_STATE_E failState;

        public Command(IntSupplier send) {
            mSend = send;
        }

        @Override
        public int sendCommand() {
            return mSend.getAsInt();
        }

        @Override
        public void onFail(BC_DEVICE_STATE_E deviceState, int ret) {
            failState = deviceState;
        }
    }

    /**
     * A screen's delegate that notes each call ("success", "fail" or "timeout") and its handle.
     */
    public static class Answers implements ICallbackDelegate {
        public final List<String> calls = new ArrayList<>();
        public final List<Object> handles = new ArrayList<>();

        @Override
        public void successCallback(Object handle, int ret) {
            calls.add("success");
            handles.add(handle);
        }

        @Override
        public void failCallback(Object handle, int ret) {
            calls.add("fail");
            handles.add(handle);
        }

        @Override
        public void timeoutCallback(Object handle, int ret) {
            calls.add("timeout");
            handles.add(handle);
        }
    }
}
