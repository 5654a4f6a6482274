package com.android.bc.CloudStorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadCloudVideoTest {
    private CloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudVideoTestSupport.startWithVideos();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void theDownloadButtonSavesTheVideoInTheCloudVideoFolder() throws Exception {
        FragmentActivity activity = CloudVideoTestSupport.openCloudVideos();
        View root = activity.findViewById(android.R.id.content);
        CloudTestHelper.layout(root);
        // The oldest video, from the garden camera.
        CloudVideoTestSupport.videoList(activity).findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.video_download).performClick();

        final File folder = new File(GlobalApplication.getInstance().getCloudVideoDownload());
        CloudTestHelper.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog
                && Utility.getResString(R.string.remote_playback_download_dialog_downloaded).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.state_tv)).getText().toString()));
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().startsWith("Garden_"));
        assertArrayEquals("garden video".getBytes(), Files.readAllBytes(files[0].toPath()));
    }
}
