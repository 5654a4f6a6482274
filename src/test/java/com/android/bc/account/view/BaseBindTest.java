/*
 * Drives the device list, the base tab and the bind dialogs against a test cloud and simulated
 * devices to show that a battery camera can be bound to a base station. Each test first brings up
 * its devices through RemoteTestSupport.setUp and only then builds MainActivity, so the list
 * already holds them. The add-camera page or dialog fills its rows from its own mDevices list, and
 * a row is tapped at the index of the wanted camera there. Success or failure is read back from
 * the row's AddDeviceItem status. cardIndex locates a base's card among the base cards, and
 * cameraCount reads the seat count from that card.
 */
package com.android.bc.account.view;

import static com.android.bc.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.deviceList.bean.AddDeviceItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A battery camera bound to a base station from the base's "add camera" row of the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseBindTest {
    /**
     * Each test has its own serials, because devices set up by other tests can also appear among
     * the cameras offered for binding.
     */
    private static final String BASE = "BASE14BIND0001";
    private static final String CAMERA = "BAT14BIND00001";
    private static final String GUIDE_BASE = "BASE14GUIDE001";
    private static final String GUIDE_CAMERA = "BAT14GUIDE0001";
    private static final String TAKEN_BASE = "BASE14TAKEN001";
    private static final String OTHER_BASE = "BASE14OTHER001";
    private static final String TAKEN_CAMERA = "BAT14TAKEN0001";
    /**
     * Started before each test and stopped after it, so every test talks to a fresh cloud.
     */
    private CloudServer mCloud;

    @Before
    public void setUp() throws Exception {
        // Set before any activity is built, so every screen in the test is created with it already
        // true.
        BaseActivity.sAgreed = true;
        // The device list asks the cloud for the account's plan.
        mCloud = TestApp.startCloud();
    }

    @After
    public void tearDown() {
        mCloud.stop();
    }

    @Test
    public void aCameraIsBoundToTheBaseFromTheList() throws Exception {
        // The camera is set up before the base, so both are in the device list when MainActivity
        // is built.
        RemoteTestSupport.setUp(CAMERA);
        Device base = RemoteTestSupport.setUp(BASE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = main.findViewById(R.id.rcy_device_list);
        // The row is looked for only after a fresh layout on each poll, because rows that have not
        // been laid out are not found.
        waitUntil("the base's add camera row", () -> {
            TestApp.layout(list);
            return TestApp.find(list, R.id.add_camera) != null;
        });

        TestApp.find(list, R.id.add_camera).performClick();
        AddDeviceToBaseFragment page = TestApp.shown(main, AddDeviceToBaseFragment.class);
        View root = page.getView();
        RecyclerView rows = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The cameras that bind to bases (other tests' too), then the bind button.
        waitUntil("the cameras to bind", () -> root.findViewById(R.id.load_data_view).getVisibility() == View.GONE);
        // The row index comes from the page's own device list, which includes other tests'
        // cameras, so a fixed index could pick the wrong camera. indexOf gives -1 if the camera is
        // absent.
        final int row = page.mDevices.indexOf(GlobalAppManager.getInstance().getDeviceByUID(CAMERA));
        CloudTestHelper.clickRow(root, rows, row);
        // The last adapter item is the bind button, which follows the camera rows.
        CloudTestHelper.clickRow(root, rows, rows.getAdapter().getItemCount() - 1);
        // row is final so that the lambda can capture it; the wait polls until that camera's item
        // reports BG_STATUS_SUCCESS.
        waitUntil("the bind", () -> ((AddDeviceItem) page.mRecyclerAdapter.getData().get(row)).getBgStatus()
                == AddDeviceItem.BG_STATUS_SUCCESS);

        // The base now lists the camera on its first seat, so the list shows it as the base's.
        assertEquals("success", TestApp.ask(base, base, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, base::remoteGetBindInfo));
        // Channel 0 in unsorted order is the base's first seat, which must now carry the camera's
        // UID.
        assertEquals(CAMERA, base.getChannelAtIndexUnsorted(0).getBaseBindingChannelUID());
        // A camera bound to a base drops out of the list of devices without a base.
        assertFalse(GlobalAppManager.getInstance().getDeviceListWithoutBase()
                .contains(GlobalAppManager.getInstance().getDeviceByUID(CAMERA)));
    }

    @Test
    public void theBaseCardCountsACameraBoundFromItsDialog() throws Exception {
        RemoteTestSupport.setUp(GUIDE_CAMERA);
        Device base = RemoteTestSupport.setUp(GUIDE_BASE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The base tab, as its own switch opens it (this build hides the tab).
        ReflectionHelpers.callInstanceMethod(main.getSupportFragmentManager().getFragments().get(0), "goBaseFragment");
        // Idling runs the fragment change, so the base cards exist before they are looked up.
        TestApp.idle();
        ViewGroup cards = (ViewGroup) main.findViewById(R.id.ll_base_cards);
        // The card's position is computed from the device list, since other tests' bases may come
        // before this one.
        int index = cardIndex(base);
        // The base's 1000 GB disk has 900 GB free.
        waitUntil("the card", () -> "0/4".equals(cameraCount(cards, index))
                && "100.0GB/1000.0GB".equals(((TextView) cards.getChildAt(index).findViewById(R.id.storage_Textview)).getText().toString()));

        // The child right after a base's card is its add-camera button, as cardIndex lays out.
        cards.getChildAt(index + 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        waitUntil("the cameras to bind", () -> window.findViewById(R.id.load_data_view).getVisibility() == View.GONE);
        // The dialog is the most recent one shown, so the cast relies on nothing opening another
        // dialog in between.
        AddDeviceToBaseDialog bind = (AddDeviceToBaseDialog) dialog;
        int row = bind.mDevices.indexOf(GlobalAppManager.getInstance().getDeviceByUID(GUIDE_CAMERA));
        CloudTestHelper.clickRow(window, (RecyclerView) window.findViewById(R.id.recycler_view), row);
        waitUntil("the bind", () -> ((AddDeviceItem) bind.mRecyclerAdapter.getData().get(row)).getBgStatus()
                == AddDeviceItem.BG_STATUS_SUCCESS);
        // Closing the dialog is what lets the card show the new count. The wait requires "1/4",
        // one seat taken where the card read "0/4" before.
        window.findViewById(R.id.btn_close).performClick();
        waitUntil("the card again", () -> "1/4".equals(cameraCount(cards, index)));
    }

    @Test
    public void aCameraOnAnotherBaseShowsTheBindFailed() throws Exception {
        Device camera = RemoteTestSupport.setUp(TAKEN_CAMERA);
        Device other = RemoteTestSupport.setUp(OTHER_BASE);
        Device base = RemoteTestSupport.setUp(TAKEN_BASE);
        // Before the app starts, the camera is bound to the other base directly, and that base's
        // answer must be "success".
        assertEquals("success", TestApp.ask(other, other, BC_CMD_E.E_BC_CMD_NAS_BIND,
                () -> camera.bindToBaseNasJni(other.getDeviceHandle())));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReflectionHelpers.callInstanceMethod(main.getSupportFragmentManager().getFragments().get(0), "goBaseFragment");
        TestApp.idle();
        ViewGroup cards = (ViewGroup) main.findViewById(R.id.ll_base_cards);
        // The dialog is opened from this base's add-camera button, found one place after its card.
        cards.getChildAt(cardIndex(base) + 1).performClick();
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitUntil("the cameras to bind", () -> window.findViewById(R.id.load_data_view).getVisibility() == View.GONE);
        AddDeviceToBaseDialog bind = (AddDeviceToBaseDialog) ShadowDialog.getLatestDialog();
        int row = bind.mDevices.indexOf(camera);
        CloudTestHelper.clickRow(window, (RecyclerView) window.findViewById(R.id.recycler_view), row);
        // The base refuses a camera that another base holds; the row says so and can be tried
        // again.
        AddDeviceItem item = (AddDeviceItem) bind.mRecyclerAdapter.getData().get(row);
        // Only the bind status is polled. The item is fetched once, so the wait watches the same
        // object that the dialog updates.
        waitUntil("the failure", () -> item.getBindStatus() == AddDeviceItem.BIND_STATUS_FAIL);
        // A failed bind leaves the row's background at normal rather than success, so the row can
        // be tapped again.
        assertEquals(AddDeviceItem.BG_STATUS_NORMAL, item.getBgStatus());
    }

    /** Each base of the device list has its card, then its add camera button. */
    private static int cardIndex(Device base) {
        // Walks the device list up to the given base, adding 2 for each earlier base and 0 for any
        // other device. With two bases listed first, the result is 4: the card at 4 and its button
        // at 5. If the base is not in the list, the loop runs to the end.
        int index = 0;
        for (Device device : GlobalAppManager.getInstance().getDeviceList()) {
            if (device == base) {
                break;
            }
            index += device.getIsBaseStationDevice() ? 2 : 0;
        }
        return index;
    }

    private static String cameraCount(ViewGroup cards, int index) {
        // Reads the camera-count text, such as "0/4", from the card at the given child index.
        return ((TextView) cards.getChildAt(index).findViewById(R.id.base_card_camera_number)).getText().toString();
    }
}
