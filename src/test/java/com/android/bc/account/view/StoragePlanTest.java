/*
 * Opens the cloud page for a logged-in account that has no paid plan on the local CloudServer.
 * Once loading ends, the page must offer the start-service panel instead of the plan card and the
 * video list. Tapping the sign-up button then opens the shop page, whose web view must load the
 * subscribe-plan address.
 */
package com.android.bc.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.android.bc.TestApp;
import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoragePlanTest {
    private CloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudTestHelper.startServer();
        CloudTestHelper.registerAndLogin(mServer, "hal@example.com", "password1", true);
        // CloudGuideFragment's static data is cleared so that nothing an earlier test loaded can
        // decide what this page shows.
        CloudGuideFragment.clearCloudVideoData();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void withoutAPaidPlanTheCloudPageOffersTheShop() throws Exception {
        final FragmentActivity activity = CloudTestHelper.openScreen(new CloudGuideFragment());
        final View root = activity.findViewById(android.R.id.content);
        // The load view is hidden only once the server has answered, so the layout checks below
        // wait for it.
        TestApp.waitUntil("the answer", () -> root.findViewById(R.id.load_data_view).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_container_start_service).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.header_card).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.video_list).getVisibility());
        // The plan itself answers that nothing is paid.
        assertEquals(null, AccountManager.getInstance().getCloudStorageBean());

        root.findViewById(R.id.btn_login_sign_up).performClick();
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) instanceof CloudShopFragment);
        final WebView web = (WebView) TestApp.top(activity).getView().findViewById(R.id.web_view);
        TestApp.waitUntil("the answer", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The URL serves as the failure message, so a wrong address shows in the report.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/user/subscribe-plan/"));
    }
}
