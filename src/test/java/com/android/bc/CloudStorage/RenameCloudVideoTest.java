package com.android.bc.CloudStorage;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class RenameCloudVideoTest {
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
    public void oneSelectedVideoGetsTheNewNameOnTheCloud() throws Exception {
        final FragmentActivity activity = CloudVideoTestSupport.openCloudVideos();
        View root = activity.findViewById(android.R.id.content);
        ((BCNavigationBar) root.findViewById(R.id.nav)).getRightTv().performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.edit_file_ll).getVisibility());
        CloudTestHelper.clickRow(root, CloudVideoTestSupport.videoList(activity), 1);
        root.findViewById(R.id.rename_ll).performClick();
        CloudTestHelper.waitUntil(() -> CloudTestHelper.topFragment(activity) instanceof RenameVideoFragment);

        View rename = CloudTestHelper.topFragment(activity).getView();
        CloudTestHelper.type(rename, R.id.edt_video_name, "Porch at ten");
        ((BCNavigationBar) rename.findViewById(R.id.nav)).getRightTv().performClick();
        CloudTestHelper.waitUntil(() -> CloudTestHelper.topFragment(activity) instanceof CloudGuideFragment);
        CloudTestHelper.waitUntil(() -> "Porch at ten".equals(secondName(activity)));

        // A fresh list from the cloud has the name too.
        CloudGuideFragment.clearCloudVideoData();
        final FragmentActivity again = CloudVideoTestSupport.openCloudVideos();
        CloudTestHelper.waitUntil(() -> "Porch at ten".equals(secondName(again)));
    }

    private static String secondName(FragmentActivity activity) {
        CloudTestHelper.layout(activity.findViewById(android.R.id.content));
        View row = CloudVideoTestSupport.videoList(activity).getChildAt(1);
        return row == null ? null : ((TextView) row.findViewById(R.id.video_name)).getText().toString();
    }
}
