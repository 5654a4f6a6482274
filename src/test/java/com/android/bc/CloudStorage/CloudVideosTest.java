/*
 * Robolectric tests of the cloud video list that CloudGuideFragment shows, run against a local
 * CloudServer started before and stopped after each test. setUp builds the account's state on that
 * server: login, a paid plan, two bound cameras and three uploaded videos, two from the front door
 * today at 10:00 and 10:30 and one from the garden yesterday at 15:00. It then clears the
 * fragment's cached list and reports Wi-Fi. Each test opens the screen through openCloudVideos,
 * acts through the drawer, edit bar or list cells, and reads the outcome back through shownDevices
 * or secondName. TestApp.waitUntil does the waiting, because answers come from background
 * requests.
 */
package com.android.bc.CloudStorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.TestApp;
import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.DeleteUserVideoRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.account.view.CloudGuideFragment;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.cloudserver.PaidPlans;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A user with a paid plan (set by the test, as only tests may), two cameras bound to the account
 * and videos they uploaded, and the cloud video screen opened on them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudVideosTest {
    private static final String EMAIL = "gil@example.com";
    private static final String FRONT_DOOR = "AAAA0001";
    private static final String GARDEN = "BBBB0002";
    /**
     * Replaced in each setUp, so no test sees another's videos or account.
     */
    private CloudServer mServer;
    /**
     * Id that addVideo returned for the 10:00 front door video;
     * aDeleteThatPartlyFailsShowsWhatIsLeft deletes it on the server behind the screen's back.
     */
    private long mFirstFrontDoorVideo;

    @Before
    public void setUp() throws Exception {
        mServer = CloudTestHelper.startServer();
        CloudTestHelper.registerAndLogin(mServer, EMAIL, "password1", true);
        // The expiry is 30 days ahead: 30L * 24 * 3600 * 1000 = 2,592,000,000 ms, past the int
        // limit of 2,147,483,647, so the L keeps the product in long arithmetic.
        PaidPlans.give(mServer, EMAIL, "Basic", 2, 1024, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        CloudTestHelper.bindDeviceOnCloud(mServer, FRONT_DOOR, "Front door");
        CloudTestHelper.bindDeviceOnCloud(mServer, GARDEN, "Garden");
        // Times come from at, so the list, newest first, reads Front door (10:30), Front door
        // (10:00), Garden (yesterday).
        mFirstFrontDoorVideo = mServer.addVideo(EMAIL, FRONT_DOOR, 0, at(0, 10, 0), 20000, "front door video 1".getBytes());
        mServer.addVideo(EMAIL, FRONT_DOOR, 0, at(0, 10, 30), 20000, "front door video 2".getBytes());
        mServer.addVideo(EMAIL, GARDEN, 0, at(-1, 15, 0), 20000, "garden video".getBytes());
        // Cleared before opening so the screen loads the list from this test's server instead of
        // reusing one loaded earlier.
        CloudGuideFragment.clearCloudVideoData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // On Wi-Fi, so no mobile data warning stands before the video.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are detailed state, network type, subtype, availability and state: a
        // connected, available Wi-Fi network becomes the active one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * A time today (dayOffset 0) or days before.
     */
    private static long at(int dayOffset, int hour, int minute) {
        // Uses the default time zone; add rolls over months and years, so at(-1, 15, 0) run on 1
        // January gives 31 December of the year before at 15:00:00.000.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, dayOffset);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    private static FragmentActivity openCloudVideos() throws Exception {
        final FragmentActivity activity = CloudTestHelper.openScreen(new CloudGuideFragment());
        // Three cells means every uploaded video has arrived and been laid out.
        TestApp.waitUntil("the answer", () -> shownDevices(activity).size() == 3);
        return activity;
    }

    private static RecyclerView videoList(FragmentActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.video_list);
    }

    /**
     * The device name of each video cell on screen, top to bottom.
     */
    private static List<String> shownDevices(FragmentActivity activity) {
        View root = activity.findViewById(android.R.id.content);
        // Laid out on every call so the RecyclerView creates cells for data that arrived since;
        // only attached cells are read, so rows scrolled off screen would not count.
        TestApp.layout(root);
        RecyclerView list = videoList(activity);
        List<String> names = new ArrayList<>();
        // A missing or hidden list yields an empty list, which keeps a waiting caller polling
        // instead of failing.
        if (list == null || list.getVisibility() != View.VISIBLE) {
            return names;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.video_device_name);
            // Children without a device name view are left out.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void videosAreFilteredByDeviceAndByDay() throws Exception {
        final FragmentActivity activity = openCloudVideos();
        final View root = activity.findViewById(android.R.id.content);
        final VideoSelectDrawer drawer = (VideoSelectDrawer) activity.findViewById(R.id.video_select_drawer);
        assertEquals(Arrays.asList("Front door", "Front door", "Garden"), shownDevices(activity));

        // Devices: all, then those with videos.
        root.findViewById(R.id.drawer_device_tab).performClick();
        // Row 2 is the garden camera, as the expected list after the click shows.
        RecyclerView devices = (RecyclerView) root.findViewById(R.id.drawer_device_list);
        assertEquals(3, devices.getAdapter().getItemCount());
        CloudTestHelper.clickRow(root, devices, 2);
        TestApp.waitUntil("the answer", () -> shownDevices(activity).equals(Arrays.asList("Garden")));

        // Days: only yesterday has a video of the garden camera.
        pickDay(root, drawer, -1);
        TestApp.waitUntil("the answer", () -> shownDevices(activity).equals(Arrays.asList("Garden")));

        // All devices on today.
        root.findViewById(R.id.drawer_device_tab).performClick();
        // Row 0 selects all devices, but yesterday stays chosen, so only the garden video shows
        // until today is picked.
        CloudTestHelper.clickRow(root, devices, 0);
        TestApp.waitUntil("the answer", () -> shownDevices(activity).equals(Arrays.asList("Garden")));
        pickDay(root, drawer, 0);
        TestApp.waitUntil("the answer", () -> shownDevices(activity).equals(Arrays.asList("Front door", "Front door")));
    }

    /**
     * Opens the time tab, waits for the days that have videos and picks one, then the whole day.
     */
    private void pickDay(View root, final VideoSelectDrawer drawer, int dayOffset) throws Exception {
        root.findViewById(R.id.drawer_time_tab).performClick();
        // The day data is fetched in the background, so the year rows exist only once the drawer
        // reports year mode with data.
        TestApp.waitUntil("the answer", () -> drawer.getDrawerMode() == VideoSelectDrawer.DRAWER_MODE_E.SELECT_YEAR_TYPE
                && drawer.getIsHasVideoData());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        RecyclerView years = (RecyclerView) root.findViewById(R.id.drawer_year_list);
        // Years are found in the adapter's list; months and days go by position. Calendar.MONTH is
        // 0-based and DAY_OF_MONTH starts at 1, so 5 March picks month row 2 and day row 4. A year
        // not in the list gives index -1.
        CloudTestHelper.clickRow(root, years, ((DateSpinnerAdapter) years.getAdapter()).getList().indexOf(day.get(Calendar.YEAR)));
        RecyclerView months = (RecyclerView) root.findViewById(R.id.drawer_month_list);
        CloudTestHelper.clickRow(root, months, day.get(Calendar.MONTH));
        RecyclerView days = (RecyclerView) root.findViewById(R.id.drawer_day_list);
        CloudTestHelper.clickRow(root, days, day.get(Calendar.DAY_OF_MONTH) - 1);
        // Proves the day click took effect before the hour row is clicked.
        assertEquals(VideoSelectDrawer.DRAWER_MODE_E.SELECT_HOUR_TYPE, drawer.getDrawerMode());
        CloudTestHelper.clickRow(root, (RecyclerView) root.findViewById(R.id.drawer_hour_list), 0);
    }

    @Test
    public void selectedVideosAreDeletedAfterConfirming() throws Exception {
        final FragmentActivity activity = openCloudVideos();
        View root = activity.findViewById(android.R.id.content);
        BCNavigationBar nav = (BCNavigationBar) root.findViewById(R.id.nav);
        // The nav bar's right text puts the list into selection mode; rows 0 and 2 are the 10:30
        // front door video and the garden video.
        nav.getRightTv().performClick();
        CloudTestHelper.clickRow(root, videoList(activity), 0);
        CloudTestHelper.clickRow(root, videoList(activity), 2);
        // Two selected videos disable rename and leave delete on; the rename test selects one.
        assertEquals(false, root.findViewById(R.id.rename).isEnabled());
        assertEquals(true, root.findViewById(R.id.delete).isEnabled());

        root.findViewById(R.id.delete_ll).performClick();
        // sure_button confirms the delete dialog; the 10:00 front door video is the one left.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
        TestApp.waitUntil("the answer", () -> shownDevices(activity).equals(Arrays.asList("Front door")));

        // The cloud has only the one left.
        CloudGuideFragment.clearCloudVideoData();
        // A new screen reloads the list from the server, so the check covers the server and not
        // just the first screen's own list.
        final FragmentActivity again = CloudTestHelper.openScreen(new CloudGuideFragment());
        TestApp.waitUntil("the answer", () -> shownDevices(again).equals(Arrays.asList("Front door")));
    }

    @Test
    public void aDeleteThatPartlyFailsShowsWhatIsLeft() throws Exception {
        final FragmentActivity activity = openCloudVideos();
        View root = activity.findViewById(android.R.id.content);
        // Another phone of the account deletes the older front door video meanwhile.
        final boolean[] deleted = {false};
        // A one-element array so the anonymous delegate can set it; the test waits until the
        // server confirms.
        new DeleteUserVideoRequest(new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                deleted[0] = true;
            }

            @Override
            public void onReject(int errorCode, String message) {
            }
        }, Arrays.asList(mFirstFrontDoorVideo)).sendRequestAsync();
        TestApp.waitUntil("the answer", () -> deleted[0]);

        ((BCNavigationBar) root.findViewById(R.id.nav)).getRightTv().performClick();
        // Rows 0 and 1 are the 10:30 video and the 10:00 one the server no longer has.
        CloudTestHelper.clickRow(root, videoList(activity), 0);
        CloudTestHelper.clickRow(root, videoList(activity), 1);
        root.findViewById(R.id.delete_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
        // The newer one goes; the older one, which the cloud no longer has, fails and stays listed.
        TestApp.waitUntil("the answer", () -> shownDevices(activity).equals(Arrays.asList("Front door", "Garden")));
    }

    @Test
    public void theDownloadButtonSavesTheVideoInTheCloudVideoFolder() throws Exception {
        FragmentActivity activity = openCloudVideos();
        View root = activity.findViewById(android.R.id.content);
        // Laid out first so findViewHolderForAdapterPosition(2), the garden row, returns a holder.
        TestApp.layout(root);
        // The oldest video, from the garden camera.
        videoList(activity).findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.video_download).performClick();

        final File folder = new File(GlobalApplication.getInstance().getCloudVideoDownload());
        // Done when the latest dialog is a DownloadDialog whose state text equals the downloaded
        // string; the folder is read only after that.
        TestApp.waitUntil("the answer", () -> ShadowDialog.getLatestDialog() instanceof DownloadDialog
                && Utility.getResString(R.string.remote_playback_download_dialog_downloaded).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.state_tv)).getText().toString()));
        File[] files = folder.listFiles();
        // Exactly one file, named from the device with an underscore after it and holding the
        // bytes uploaded in setUp.
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().startsWith("Garden_"));
        assertArrayEquals("garden video".getBytes(), Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void aTappedVideoPlaysFromTheLinkTheCloudGives() throws Exception {
        final FragmentActivity activity = openCloudVideos();
        View root = activity.findViewById(android.R.id.content);
        // The newest video is first.
        CloudTestHelper.clickRow(root, videoList(activity), 0);
        // Tapping a cell opens CloudVideoFragment on top; the video path is set later, so it is
        // awaited separately.
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) instanceof CloudVideoFragment);
        final View player = TestApp.top(activity).getView();
        final ShadowVideoView video = shadowOf((DLVideoView) player.findViewById(R.id.video_view));
        TestApp.waitUntil("the answer", () -> video.getVideoPath() != null);

        // Fetching the path with a separate client checks that the link serves the 10:30 video's
        // bytes.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(video.getVideoPath()).build()).execute()) {
            assertArrayEquals("front door video 2".getBytes(), response.body().bytes());
        }
        // Robolectric's VideoView never prepares on its own, so the test fires the prepared
        // listener; the player then starts and selects the play button.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(true, player.findViewById(R.id.play_paused_btn).isSelected());
        // An untitled video is named by its time.
        assertEquals("10:30:00", ((TextView) player.findViewById(R.id.video_name)).getText().toString());
    }

    @Test
    public void oneSelectedVideoGetsTheNewNameOnTheCloud() throws Exception {
        final FragmentActivity activity = openCloudVideos();
        View root = activity.findViewById(android.R.id.content);
        ((BCNavigationBar) root.findViewById(R.id.nav)).getRightTv().performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.edit_file_ll).getVisibility());
        // Row 1 is the 10:00 front door video; with exactly one selected, rename_ll opens
        // RenameVideoFragment.
        CloudTestHelper.clickRow(root, videoList(activity), 1);
        root.findViewById(R.id.rename_ll).performClick();
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) instanceof RenameVideoFragment);

        View rename = TestApp.top(activity).getView();
        TestApp.type(rename, R.id.edt_video_name, "Porch at ten");
        ((BCNavigationBar) rename.findViewById(R.id.nav)).getRightTv().performClick();
        // Saving pops back to the list, whose row 1 must then show the new name.
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) instanceof CloudGuideFragment);
        TestApp.waitUntil("the answer", () -> "Porch at ten".equals(secondName(activity)));

        // A fresh list from the cloud has the name too.
        CloudGuideFragment.clearCloudVideoData();
        final FragmentActivity again = openCloudVideos();
        TestApp.waitUntil("the answer", () -> "Porch at ten".equals(secondName(again)));
    }

    /**
     * Lays out first so row 1 exists; returns null while it doesn't, which keeps waitUntil
     * polling.
     */
    private static String secondName(FragmentActivity activity) {
        TestApp.layout(activity.findViewById(android.R.id.content));
        View row = videoList(activity).getChildAt(1);
        return row == null ? null : ((TextView) row.findViewById(R.id.video_name)).getText().toString();
    }
}
