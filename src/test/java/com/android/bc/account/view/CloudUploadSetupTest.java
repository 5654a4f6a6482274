/*
 * Drives the upload settings of a camera that holds a plan seat, on a test cloud. The plan screen
 * is hosted in a bare FragmentActivity, and tapping the camera's row opens
 * CloudConfigUploadFragment, which shows the stream the camera reports. The stream chooser is
 * started for a result, and the test builds it from the recorded intent, picks a stream and checks
 * the RESULT_OK it finishes with. The host is then paused and resumed, and the settings page must
 * show the new stream.
 */
package com.android.bc.account.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.account.BasicPlan.BasicPlanFragment;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.cloudserver.PaidPlans;
import com.android.bc.component.BCFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CloudUploadSetupTest {
    private static final String EMAIL = "jon@example.com";
    private static final String UID = "IPCUPLOAD01";
    private CloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudTestHelper.startServer();
        CloudTestHelper.registerAndLogin(mServer, EMAIL, "password1", true);
        // A 2-seat plan, so binding the camera in setUp finds a free seat.
        PaidPlans.give(mServer, EMAIL, "Basic", 2, 1024, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        TestApp.addDevice(UID);
        // Binding puts it on the plan, which has a free seat.
        CloudTestHelper.bindDeviceOnCloud(mServer, UID, "Porch");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void thePlanCameraUploadsTheStreamChosenForIt() throws Exception {
        // The controller is kept so that the host can be paused and resumed later.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        final FragmentActivity activity = controller.get();
        BCFragment.addFragmentToContainer(activity.getSupportFragmentManager(), android.R.id.content, new BasicPlanFragment());
        // Idling the main looper commits the fragment, so its views exist before they are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        final View plan = activity.findViewById(android.R.id.content);
        final RecyclerView planDevices = (RecyclerView) plan.findViewById(R.id.recycler_view);
        // One row, the bound camera, once the plan's devices have loaded.
        TestApp.waitUntil("the answer", () -> planDevices.getAdapter().getItemCount() == 1);
        CloudTestHelper.clickRow(plan, planDevices, 0);

        // The camera's upload settings, read from the camera: the balanced stream.
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) instanceof CloudConfigUploadFragment
                && "Balanced".equals(streamShown(activity)));
        TestApp.top(activity).getView().findViewById(R.id.sil_choose_stream).performClick();
        // The chooser is not started by itself; its intent is taken from the activities the host
        // asked to start for a result.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        final ConfigCloudStreamActivity streams = Robolectric.buildActivity(ConfigCloudStreamActivity.class, intent).setup().get();
        View list = streams.findViewById(R.id.recycler_view);
        // Two streams are on offer; row 0 is the one then shown as "Clear".
        assertEquals(2, ((RecyclerView) list).getAdapter().getItemCount());
        CloudTestHelper.clickRow(streams.getWindow().getDecorView(), (RecyclerView) list, 0);
        // Picking a row makes the chooser finish, with its result code checked next.
        TestApp.waitUntil("the answer", streams::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(streams).getResultCode());

        // Back on the settings page, the camera now says clear.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        TestApp.waitUntil("the answer", () -> "Clear".equals(streamShown(activity)));
    }

    private static String streamShown(FragmentActivity activity) {
        View row = TestApp.top(activity).getView().findViewById(R.id.sil_choose_stream);
        // Gives null while the stream row is hidden, so the waits keep polling until the row
        // shows.
        return row.getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.end_text_view)).getText().toString() : null;
    }
}
