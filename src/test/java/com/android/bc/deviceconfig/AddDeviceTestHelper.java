package com.android.bc.deviceconfig;

import static com.android.bc.TestApp.type;
import static com.android.bc.TestApp.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.component.BCNavigationBar;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Starts the app's main screen and waits for the answers of the simulated devices, which come on
 * other threads and reach the screens through the main looper.
 */
public final class AddDeviceTestHelper {
    private AddDeviceTestHelper() {
    }

    public static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The screen on top: the shown fragment of the given type, or null.
     */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Waits for the activity to start the given one (other starts, such as permission requests,
     * are skipped) and returns its intent.
     */
    public static Intent waitForStart(final Activity activity, final Class<? extends Activity> started) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(started.getSimpleName() + " starts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null && found[0] == null;
                     intent = shadowOf(activity).getNextStartedActivity()) {
                    if (intent.getComponent() != null && started.getName().equals(intent.getComponent().getClassName())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Adds a device never set up, by UID, through the add page; it logs in with the default
     * login and asks for the setup wizard, whose intent is returned.
     */
    public static Intent addNewDevice(MainActivity activity, String uid) throws Exception {
        View page = openDeviceAdd(activity).getView();
        type(page, R.id.uid_edit, uid);
        page.findViewById(R.id.add_button).performClick();
        return waitForStart(activity, InitDeviceActivity.class);
    }

    /**
     * The main screen's add button opens the scanner.
     */
    public static CaptureFragment openCapture(MainActivity activity) {
        BCNavigationBar nav = (BCNavigationBar) activity.findViewById(R.id.navigation_help);
        nav.getRightButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(activity, CaptureFragment.class);
    }

    /**
     * A camera frame (NV21, luminance first) showing the picture.
     */
    public static byte[] toFrame(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            frame[i] = (byte) ((Color.red(pixels[i]) + Color.green(pixels[i]) + Color.blue(pixels[i])) / 3);
        }
        return frame;
    }

    /**
     * The scanner's manual button opens the add page.
     */
    public static DeviceAddFragment openDeviceAdd(MainActivity activity) {
        openCapture(activity).getView().findViewById(R.id.manual_input_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(activity, DeviceAddFragment.class);
    }
}
