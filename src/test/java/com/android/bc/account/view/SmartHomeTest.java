/*
 * Binds a test camera to a logged-in account through the camera's own bind command, then confirms
 * that the account's device list holds it. It then opens the smart home page over the main screen
 * and switches smart home on from the camera's row. Both the one-row list and the selected toggle
 * depend on the bind having reached the local CloudServer first. tearDown clears the token and the
 * cloud data as well as stopping the server.
 */
package com.android.bc.account.view;

import static com.android.bc.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A camera bound to the account through the camera itself, then its smart home switched on.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeTest {
    private static final String EMAIL = "kim@example.com";
    private static final String UID = "IPC14SMARTHOME1";
    private CloudServer mServer;

    @Before
    public void setUp() throws Exception {
        // BaseScreensTest shows that false brings up the statement dialog on MainActivity, and
        // here true is set before MainActivity is built.
        BaseActivity.sAgreed = true;
        mServer = CloudTestHelper.startServer();
        CloudTestHelper.registerAndLogin(mServer, EMAIL, "password1", true);
    }

    @After
    public void tearDown() {
        // Later tests start logged out.
        AccountManager.getInstance().setToken(null);
        AccountManager.getInstance().setCloudBean(null);
        mServer.stop();
    }

    @Test
    public void aCameraBoundByItselfTurnsSmartHomeOn() throws Exception {
        final Device camera = TestApp.addDevice(UID);
        // The app gets a code for the camera, and the camera hands it to the cloud.
        final String code = CloudTestHelper.deviceCode(UID);
        // The bind command must answer "success" before the device list is queried.
        assertEquals("success", TestApp.ask(camera, camera, BC_CMD_E.E_BC_CMD_BIND_CLOUD, () -> camera.bindAccountJni(code)));
        // A one-element array lets the anonymous callback store the list, since a captured local
        // must be effectively final; null means no answer yet.
        final List<?>[] listed = new List<?>[1];
        new BindDeviceListManager().queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                listed[0] = userDeviceList;
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed query becomes an assertion error instead of being ignored.
                throw new AssertionError(msg);
            }
        });
        waitUntil("the account's devices", () -> listed[0] != null);
        assertTrue(BindDeviceListManager.isAccountBoundListContainDevice(UID));

        // The smart home page, opened over the main screen as the cloud tab's card does.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        SmartHomeFragment page = new SmartHomeFragment();
        ((BCFragment) main.getSupportFragmentManager().getFragments().get(0)).goToSubFragment(page);
        TestApp.idle();
        View root = page.getView();
        RecyclerView rows = (RecyclerView) root.findViewById(R.id.recycler_view);
        // Exactly one row, for the camera bound above.
        assertEquals(1, rows.getAdapter().getItemCount());
        // RecyclerView creates view holders only during layout, so without this
        // findViewHolderForAdapterPosition(0) would return null.
        TestApp.layout(root);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_remote_toggle).performClick();
        // The camera opens signature login, then the cloud takes the switch.
        waitUntil("smart home on", camera::getIsSmartHomeOpen);
        // Laid out again so the row is rebound and its toggle shows the new state.
        TestApp.layout(root);
        assertTrue(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_remote_toggle).isSelected());
    }
}
