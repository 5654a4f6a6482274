package com.android.bc.CloudStorage;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BrowseCloudVideosTest {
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
    public void videosAreFilteredByDeviceAndByDay() throws Exception {
        final FragmentActivity activity = CloudVideoTestSupport.openCloudVideos();
        final View root = activity.findViewById(android.R.id.content);
        final VideoSelectDrawer drawer = (VideoSelectDrawer) activity.findViewById(R.id.video_select_drawer);
        assertEquals(Arrays.asList("Front door", "Front door", "Garden"), CloudVideoTestSupport.shownDevices(activity));

        // Devices: all, then those with videos.
        root.findViewById(R.id.drawer_device_tab).performClick();
        RecyclerView devices = (RecyclerView) root.findViewById(R.id.drawer_device_list);
        assertEquals(3, devices.getAdapter().getItemCount());
        CloudTestHelper.clickRow(root, devices, 2);
        CloudTestHelper.waitUntil(() -> CloudVideoTestSupport.shownDevices(activity).equals(Arrays.asList("Garden")));

        // Days: only yesterday has a video of the garden camera.
        pickDay(root, drawer, -1);
        CloudTestHelper.waitUntil(() -> CloudVideoTestSupport.shownDevices(activity).equals(Arrays.asList("Garden")));

        // All devices on today.
        root.findViewById(R.id.drawer_device_tab).performClick();
        CloudTestHelper.clickRow(root, devices, 0);
        CloudTestHelper.waitUntil(() -> CloudVideoTestSupport.shownDevices(activity).equals(Arrays.asList("Garden")));
        pickDay(root, drawer, 0);
        CloudTestHelper.waitUntil(() -> CloudVideoTestSupport.shownDevices(activity).equals(Arrays.asList("Front door", "Front door")));
    }

    /**
     * Opens the time tab, waits for the days that have videos and picks one, then the whole day.
     */
    private void pickDay(View root, final VideoSelectDrawer drawer, int dayOffset) throws Exception {
        root.findViewById(R.id.drawer_time_tab).performClick();
        CloudTestHelper.waitUntil(() -> drawer.getDrawerMode() == VideoSelectDrawer.DRAWER_MODE_E.SELECT_YEAR_TYPE
                && drawer.getIsHasVideoData());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        RecyclerView years = (RecyclerView) root.findViewById(R.id.drawer_year_list);
        CloudTestHelper.clickRow(root, years, ((DateSpinnerAdapter) years.getAdapter()).getList().indexOf(day.get(Calendar.YEAR)));
        RecyclerView months = (RecyclerView) root.findViewById(R.id.drawer_month_list);
        CloudTestHelper.clickRow(root, months, day.get(Calendar.MONTH));
        RecyclerView days = (RecyclerView) root.findViewById(R.id.drawer_day_list);
        CloudTestHelper.clickRow(root, days, day.get(Calendar.DAY_OF_MONTH) - 1);
        assertEquals(VideoSelectDrawer.DRAWER_MODE_E.SELECT_HOUR_TYPE, drawer.getDrawerMode());
        CloudTestHelper.clickRow(root, (RecyclerView) root.findViewById(R.id.drawer_hour_list), 0);
    }
}
