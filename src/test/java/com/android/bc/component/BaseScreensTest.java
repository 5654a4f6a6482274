/*
 * Exercises the shared screen machinery on MainActivity under Robolectric. It covers opening one
 * fragment over another and going back, a settings page's loading and failure view with
 * tap-to-retry, the network snackbar, the trimming input dialog and the statement dialog's effect
 * on a stored preference. The private helpers act for the user: input fills and confirms an
 * InputDialog and records its listener calls, setNetwork fakes a connectivity change through the
 * shadow manager and a broadcast, and pressBack sends a back key-up. Each helper ends with
 * TestApp.idle, so the main looper has run the resulting work before any assertion.
 */
package com.android.bc.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.deviceconfig.AddDeviceTestHelper;
import com.android.bc.deviceconfig.DeviceAddFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.HDDFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    @Test
    public void aScreenOpensOverAnotherAndBackReturnsToIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment deviceList = main.getSupportFragmentManager().getFragments().get(0);
        CaptureFragment capture = AddDeviceTestHelper.openCapture(main);
        // Opening the scanner hides the device list rather than removing it.
        assertTrue(deviceList.isHidden());
        // The add page takes the scanner's place over the device list.
        capture.getView().findViewById(R.id.manual_input_button).performClick();
        TestApp.idle();
        DeviceAddFragment add = AddDeviceTestHelper.shown(main, DeviceAddFragment.class);
        // The scanner is removed, not hidden, while the list stays hidden, so one back press
        // returns straight to the list.
        assertFalse(capture.isAdded());
        assertTrue(deviceList.isHidden());
        pressBack(main);
        assertFalse(add.isAdded());
        assertFalse(deviceList.isHidden());
    }

    /**
     * The storage page of a camera whose password changed: loading, failed, and after the right
     * password a tap loads it.
     */
    @Test
    public void aPageShowsLoadingThenFailureAndATapRetries() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device camera = TestApp.addDevice("IPC00LOAD00001");
        // Closing the camera and giving it a wrong password makes the page's next request fail
        // with a password error.
        camera.closeDeviceAsync();
        camera.setPassword("old");
        // The camera's queue is held, so the page's request waits.
        final CountDownLatch hold = TestApp.holdQueue(camera);
        HDDFragment page = TestApp.openSettingsPage(main, camera, HDDFragment::new);
        final LoadDataView load = (LoadDataView) page.getView().findViewById(R.id.temp_base_load_data_view);
        TextView text = (TextView) load.findViewById(R.id.load_data_text);
        // The held queue keeps the page in its loading state, so the loading text can be read.
        assertTrue(load.getIsLoading());
        assertEquals(main.getString(R.string.common_loading_info), text.getText().toString());

        hold.countDown();
        TestApp.waitUntil("the failure", () -> !load.getIsLoading());
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR, camera.getDeviceState());
        assertEquals(View.VISIBLE, load.getVisibility());
        assertEquals(main.getString(R.string.common_load_failed), text.getText().toString());

        // With the password set back, a tap on the failure view starts a new load at once, and
        // then the list fills with one disk.
        camera.setPassword("");
        load.performClick();
        assertTrue(load.getIsLoading());
        TestApp.waitUntil("the disk list", () -> load.getVisibility() == View.GONE);
        assertEquals(1, ((ListView) page.getView().findViewById(R.id.hdd_listview)).getAdapter().getCount());
    }

    @Test
    public void aSnackbarTellsOfTheNewNetwork() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Wi-Fi on, Wi-Fi off, then mobile on: the snackbar must show only the last change.
        setNetwork(main, ConnectivityManager.TYPE_WIFI, true);
        setNetwork(main, ConnectivityManager.TYPE_WIFI, false);
        setNetwork(main, ConnectivityManager.TYPE_MOBILE, true);
        TextView bar = (TextView) main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(main.getString(R.string.network_mobile_data), bar.getText().toString());
    }

    @Test
    public void theInputDialogGivesTheTrimmedTextAndTakesEmptyAsCancel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("[done:Gate]", input(main, "  Gate "));
        // Text of only spaces trims to empty, which is reported as a cancel rather than as done.
        assertEquals("[cancel]", input(main, "   "));
    }

    @Test
    public void agreeingToTheStatementKeepsTheImprovementBoxUnchecked() {
        // False makes MainActivity show the statement dialog on start.
        BaseActivity.sAgreed = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        Dialog statement = ShadowDialog.getLatestDialog();
        assertTrue(statement instanceof StatementDialog);
        statement.findViewById(R.id.btn).performClick();
        // The default passed is true, so reading false proves the agree button stored false under
        // the improvement key.
        assertEquals(false, Utility.getShareFileData(main, "SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT", true));
    }

    private static String input(Context context, String text) {
        // Listener calls are recorded in order, and the list's toString gives the "[done:Gate]"
        // form the tests compare.
        final List<String> calls = new ArrayList<>();
        InputDialog dialog = new InputDialog(context);
        dialog.setInputListener(new InputDialog.InputListener() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onInputDone(String input) {
                calls.add("done:" + input);
            }
        });
        dialog.show();
        // InputDialog's text field is found by walking the views of its window.
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        return calls.toString();
    }

    /**
     * Depth-first search that returns the first EditText at or below view, or null when there is
     * none; a view that is not a ViewGroup ends the loop at once.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void setNetwork(Context context, int type, boolean isConnected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a NetworkInfo of the given type, connected or disconnected to match isConnected,
        // with subtype 0 and marked available.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(isConnected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, isConnected));
        // The shadow only changes what the manager reports; the broadcast is what tells registered
        // receivers to check again.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.idle();
    }

    private static void pressBack(MainActivity activity) {
        // Calls onKeyUp directly, so the activity's own back-key handling decides what closes.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestApp.idle();
    }
}
