package com.android.bc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.CommonEditText;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.login.WelcomeActivity;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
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
     * Starts the app as the launcher does: the splash, then the main screen it opens in its place
     * (the storage permission granted on an earlier launch).
     */
    public static MainActivity startApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        final Intent[] next = new Intent[1];
        waitWithClock("the splash goes on", () -> (next[0] = shadowOf(welcome.get()).getNextStartedActivity()) != null);
        welcome.pause();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        welcome.stop().destroy();
        idle();
        return main;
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

    /**
     * Types into an edit box, or into the box of a CommonEditText.
     */
    public static void type(View root, int id, String text) {
        View view = root.findViewById(id);
        if (view instanceof CommonEditText) {
            ((CommonEditText) view).setText(text);
        } else {
            ((EditText) view).setText(text);
        }
    }

    /**
     * Holds the device's command queue, as a camera busy with an earlier command, until the latch
     * is counted down.
     */
    public static CountDownLatch holdQueue(Device device) {
        CountDownLatch hold = new CountDownLatch(1);
        device.post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return hold;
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
     * Like waitUntil, but the main looper's clock runs on too (five times real time), for pages
     * that poll or close after a delay.
     */
    public static void waitWithClock(String what, Callable<Boolean> condition) throws Exception {
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** The screen on top: the shown fragment with a view. */
    public static Fragment top(FragmentActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null) {
                shown = fragment;
            }
        }
        return shown;
    }

    /** Waits until a screen of the type is on top and has loaded (no load view showing). */
    public static <T extends Fragment> T shown(final FragmentActivity activity, final Class<T> type) throws Exception {
        waitUntil(type.getSimpleName() + " on top", () -> {
            Fragment top = top(activity);
            if (!type.isInstance(top)) {
                return false;
            }
            return first(top.getView(), v -> v instanceof LoadDataView) == null;
        });
        return type.cast(top(activity));
    }

    /** Taps the view of the top screen. */
    public static void tap(FragmentActivity activity, int id) {
        View root = top(activity).getView();
        layout(root);
        View view = find(root, id);
        assertNotNull("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }

    /** Taps the row of the top screen that shows the text (its nearest clickable holder). */
    public static void tapText(FragmentActivity activity, int textRes) {
        tapRow(activity, RuntimeEnvironment.getApplication().getString(textRes), 0);
    }

    /**
     * Taps, in the row of the top screen that shows the text, the view with the id (0: the row's
     * nearest clickable holder).
     */
    public static void tapRow(FragmentActivity activity, String text, int id) {
        View root = top(activity).getView();
        layout(root);
        View view = first(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertNotNull("row " + text, view);
        while (id == 0 ? !view.isClickable() && !(view.getParent() instanceof AdapterView) : find(view, id) == null) {
            view = (View) view.getParent();
        }
        if (id == 0 && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            (id == 0 ? view : find(view, id)).performClick();
        }
        idle();
    }

    /** Types into the edit box with the id, or the one inside the view with the id, on the top screen. */
    public static void type(FragmentActivity activity, int id, String text) {
        View view = find(top(activity).getView(), id);
        assertNotNull("field " + id, view);
        ((EditText) first(view, v -> v instanceof EditText)).setText(text);
    }

    /** Drags the seek bar with the id on the top screen to the progress and lets go. */
    public static void slide(FragmentActivity activity, int id, int progress) {
        BCSeekBar bar = (BCSeekBar) find(top(activity).getView(), id);
        BCSeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    /** Taps yes (true) or no in the latest question. */
    public static void answerDialog(boolean isYes) {
        ShadowDialog.getLatestDialog().findViewById(isYes ? R.id.sure_button : R.id.cancel_button).performClick();
        idle();
    }

    /** Taps the save (right) button of the top screen's navigation bar. */
    public static void save(FragmentActivity activity) {
        BCNavigationBar nav = (BCNavigationBar) first(top(activity).getView(), v -> v instanceof BCNavigationBar);
        if (nav.getRightTv().getVisibility() == View.VISIBLE) {
            nav.getRightTv().performClick();
        } else {
            nav.getRightButton().performClick();
        }
        idle();
    }

    /** Taps the back of the top screen's navigation bar. */
    public static void back(FragmentActivity activity) {
        BCNavigationBar nav = (BCNavigationBar) first(top(activity).getView(), v -> v instanceof BCNavigationBar);
        (nav.getLeftButton().getVisibility() == View.VISIBLE ? nav.getLeftButton() : nav.getLeftTv()).performClick();
        idle();
    }

    /** Lays the view out on a tall screen, so lists make all their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The first shown view with the id, looking into lists too. */
    public static View find(View view, int id) {
        return first(view, v -> v.getId() == id);
    }

    /** The first shown view of the tree that matches. */
    private static View first(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
