package com.android.bc.CloudStorage;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.account.view.CloudGuideFragment;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.component.BCNavigationBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeleteCloudVideosTest {
    private CloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudVideoTestSupport.startWithVideos();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void selectedVideosAreDeletedAfterConfirming() throws Exception {
        final FragmentActivity activity = CloudVideoTestSupport.openCloudVideos();
        View root = activity.findViewById(android.R.id.content);
        BCNavigationBar nav = (BCNavigationBar) root.findViewById(R.id.nav);
        nav.getRightTv().performClick();
        CloudTestHelper.clickRow(root, CloudVideoTestSupport.videoList(activity), 0);
        CloudTestHelper.clickRow(root, CloudVideoTestSupport.videoList(activity), 2);
        assertEquals(false, root.findViewById(R.id.rename).isEnabled());
        assertEquals(true, root.findViewById(R.id.delete).isEnabled());

        root.findViewById(R.id.delete_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
        CloudTestHelper.waitUntil(() -> CloudVideoTestSupport.shownDevices(activity).equals(Arrays.asList("Front door")));

        // The cloud has only the one left.
        CloudGuideFragment.clearCloudVideoData();
        final FragmentActivity again = CloudTestHelper.openScreen(new CloudGuideFragment());
        CloudTestHelper.waitUntil(() -> CloudVideoTestSupport.shownDevices(again).equals(Arrays.asList("Front door")));
    }
}
