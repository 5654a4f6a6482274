/*
 * Tests the plan's camera seats on a test cloud. The account holds a Basic plan with 2 seats and
 * 1024 storage, shown as 1.0GB, and one camera already bound to it. A camera takes a seat through
 * the plan's add-device dialog and gives it up from its upload settings. A camera not yet bound is
 * also bound when it is added. The seat count shown as "Cameras: n/2" is checked against the
 * cloud's own list, which planDevices fetches with a storage-plan request.
 */
package com.android.bc.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.account.BasicPlan.BasicPlanFragment;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.cloudserver.PaidPlans;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudPlanDeviceTest {
    private static final String EMAIL = "ivy@example.com";
    private static final String UID = "IPCPLAN0001";
    private static final String NEW_UID = "IPCPLAN0002";
    private CloudServer mServer;
    private Device mDevice;

    @Before
    public void setUp() throws Exception {
        mServer = CloudTestHelper.startServer();
        CloudTestHelper.registerAndLogin(mServer, EMAIL, "password1", true);
        // The camera is added to the phone first, then bound on the cloud and marked bound in both
        // the database and the shared preferences, so the phone and the cloud agree.
        mDevice = TestApp.addDevice(UID);
        // Bound to the account before the plan was bought: the cloud knows it and so does this phone.
        CloudTestHelper.bindDeviceOnCloud(mServer, UID, "Porch");
        mDevice.setIsBindToAccountDb(true);
        BindDeviceListManager.updateStateOfBindOnSp(mDevice, true);
        // The expiry is 30 days ahead: 30L * 24 * 3600 * 1000 = 2,592,000,000 ms. The long literal
        // keeps this product from overflowing int, whose maximum is 2,147,483,647.
        PaidPlans.give(mServer, EMAIL, "Basic", 2, 1024, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void aBoundCameraTakesAPlanSeatAndLeavesIt() throws Exception {
        final FragmentActivity activity = CloudTestHelper.openScreen(new BasicPlanFragment());
        final View plan = activity.findViewById(android.R.id.content);
        // Although it is bound, the camera holds no seat yet, so the plan starts at 0 of 2.
        TestApp.waitUntil("the answer", () -> "Cameras: 0/2".equals(text(plan, R.id.tv_plan_devices)));

        plan.findViewById(R.id.btn_add_device).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddCloudDeviceDialog);
        final View window = dialog.getWindow().getDecorView();
        TestApp.waitUntil("the answer", () -> window.findViewById(R.id.load_data_view).getVisibility() == View.GONE);
        // The dialog's seat text matches the plan's 2 seats.
        assertEquals("You can add 2 devices at most.", text(window, R.id.tv_seats));
        // Layout creates the view holders; before it, findViewHolderForAdapterPosition has nothing
        // to return.
        TestApp.layout(window);
        RecyclerView rows = (RecyclerView) window.findViewById(R.id.recycler_view);
        // Row 0 is the setup's camera, the only device on the phone in this test.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_add).performClick();
        // The row reads added once the cloud gave the seat and the camera took the upload setting.
        TestApp.waitUntil("the answer", () -> {
            TestApp.layout(window);
            return Utility.getResString(R.string.common_added).equals(
                    text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_add));
        });
        // The seat is checked on the cloud as well as in the dialog.
        assertTrue(planDevices().contains(UID));
        window.findViewById(R.id.btn_close).performClick();
        TestApp.waitUntil("the answer", () -> "Cameras: 1/2".equals(text(plan, R.id.tv_plan_devices)));

        // The camera's upload settings offer to take it off the plan.
        CloudTestHelper.clickRow(plan, (RecyclerView) plan.findViewById(R.id.recycler_view), 0);
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) instanceof CloudConfigUploadFragment);
        TestApp.top(activity).getView().findViewById(R.id.tv_unbind).performClick();
        // sure_button confirms the removal in the dialog that the unbind tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) instanceof BasicPlanFragment);
        TestApp.waitUntil("the answer", () -> "Cameras: 0/2".equals(text(plan, R.id.tv_plan_devices)));
        // After the removal the cloud's list is empty, matching the "0/2" count.
        assertTrue(planDevices().isEmpty());
    }

    @Test
    public void aCameraNotYetBoundTakesAPlanSeatWhenItBinds() throws Exception {
        // This camera is on the phone but not bound to the account, unlike the one from setUp.
        Device camera = TestApp.addDevice(NEW_UID);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CloudTestHelper.tapCloudCard(main);
        View cloud = TestApp.shown(main, CloudGuideFragment.class).getView();
        // The header and the plan page read the plan's own size.
        TestApp.waitUntil("the plan", () -> "0.0MB/1.0GB".equals(text(cloud, R.id.tv_storage_usage)));
        cloud.findViewById(R.id.im_detail).performClick();
        View plan = TestApp.shown(main, BasicPlanFragment.class).getView();
        TestApp.waitUntil("the plan", () -> "Cameras: 0/2".equals(text(plan, R.id.tv_plan_devices)));
        assertEquals("Storage: 0.0MB/1.0GB", text(plan, R.id.tv_plan_storage));

        plan.findViewById(R.id.btn_add_device).performClick();
        AddCloudDeviceDialog dialog = (AddCloudDeviceDialog) ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        TestApp.waitUntil("the cameras", () -> window.findViewById(R.id.load_data_view).getVisibility() == View.GONE);
        // The row is looked up by the camera itself, since the setUp camera is also listed.
        int row = dialog.mDevices.indexOf(camera);
        RecyclerView rows = (RecyclerView) window.findViewById(R.id.recycler_view);
        TestApp.layout(window);
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_add).performClick();
        // The camera binds itself to the account with the code the app got for it.
        TestApp.waitUntil("the bind", () -> {
            TestApp.layout(window);
            return Utility.getResString(R.string.common_added).equals(
                    text(rows.findViewHolderForAdapterPosition(row).itemView, R.id.tv_add));
        });
        window.findViewById(R.id.btn_close).performClick();
        // The plan goes from 0 to 1 seats taken only once the dialog is closed.
        TestApp.waitUntil("the plan again", () -> "Cameras: 1/2".equals(text(plan, R.id.tv_plan_devices)));
        RecyclerView planDevices = (RecyclerView) plan.findViewById(R.id.recycler_view);
        TestApp.layout(plan);
        // Only the new camera took a seat, so the first item name found is its name.
        assertEquals(camera.getDeviceName(), ((TextView) TestApp.find(planDevices, R.id.item_name)).getText().toString());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The plan's devices as the cloud has them.
     */
    private List<String> planDevices() throws Exception {
        // The array holder lets the callback hand back the list; its slot stays null until
        // onConfirm fills it.
        final List<?>[] devices = new List<?>[1];
        new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
            @Override
            public void onConfirm(UserStoragePlanRequest.Bean bean) {
                devices[0] = bean.getDevices();
            }

            @Override
            public void onReject(int error, String errorStr) {
                throw new AssertionError(errorStr);
            }
        }).sendRequestAsync();
        TestApp.waitUntil("the answer", () -> devices[0] != null);
        // The list returned by getDevices is cast to List<String>; the UIDs are compared as
        // strings by the callers.
        @SuppressWarnings("unchecked")
        List<String> list = (List<String>) devices[0];
        return list;
    }
}
