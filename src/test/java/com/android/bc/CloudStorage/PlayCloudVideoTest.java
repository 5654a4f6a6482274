package com.android.bc.CloudStorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class PlayCloudVideoTest {
    private CloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudVideoTestSupport.startWithVideos();
        // On Wi-Fi, so no mobile data warning stands before the video.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void aTappedVideoPlaysFromTheLinkTheCloudGives() throws Exception {
        final FragmentActivity activity = CloudVideoTestSupport.openCloudVideos();
        View root = activity.findViewById(android.R.id.content);
        // The newest video is first.
        CloudTestHelper.clickRow(root, CloudVideoTestSupport.videoList(activity), 0);
        CloudTestHelper.waitUntil(() -> CloudTestHelper.topFragment(activity) instanceof CloudVideoFragment);
        final View player = CloudTestHelper.topFragment(activity).getView();
        final ShadowVideoView video = shadowOf((DLVideoView) player.findViewById(R.id.video_view));
        CloudTestHelper.waitUntil(() -> video.getVideoPath() != null);

        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(video.getVideoPath()).build()).execute()) {
            assertArrayEquals("front door video 2".getBytes(), response.body().bytes());
        }
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(true, player.findViewById(R.id.play_paused_btn).isSelected());
        // An untitled video is named by its time.
        assertEquals("10:30:00", ((TextView) player.findViewById(R.id.video_name)).getText().toString());
    }
}
