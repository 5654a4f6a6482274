package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.StatementDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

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
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
}
