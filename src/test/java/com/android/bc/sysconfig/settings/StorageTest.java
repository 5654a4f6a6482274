package com.android.bc.sysconfig.settings;

import static com.android.bc.TestApp.back;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.top;
import static com.android.bc.sysconfig.SysConfigTestHelper.openFromSideMenu;
import static com.android.bc.sysconfig.SysConfigTestHelper.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.SettingsActivity;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void showsWhereCapturesAndDownloadsAreKept() {
        SettingsActivity settings = openFromSideMenu(R.string.sidebar_page_settings_item, SettingsActivity.class);
        tap(settings, R.id.storage_item);
        StorageFragment storage = top(settings, StorageFragment.class);
        assertEquals(AppClient.getShowingPath() + "capture/",
                ((TextView) storage.getView().findViewById(R.id.capture_record_path_text)).getText().toString());
        assertEquals(AppClient.getShowingPath() + "download/",
                ((TextView) storage.getView().findViewById(R.id.download_path_text)).getText().toString());

        back(settings);
        top(settings, SettingsFragment.class);
    }

    @Test
    public void clearDeletesTheSnapshotsAndRecordingsButNotTheDownloads() throws Exception {
        GlobalApplication app = GlobalApplication.getInstance();
        File snap = touch(app.getAppUserCaptureFolder() + "Gate_snap.jpg");
        File clip = touch(app.getAppRecordFolder() + "Gate_clip.mp4");
        File download = touch(app.getDownloadFolder() + "Gate_playback.mp4");
        SettingsActivity settings = openFromSideMenu(R.string.sidebar_page_settings_item, SettingsActivity.class);
        tap(settings, R.id.storage_item);

        tap(settings, R.id.clear_captures_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(snap.exists());
        tap(settings, R.id.clear_captures_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
        assertFalse(snap.exists());
        assertFalse(clip.exists());
        assertTrue(download.exists());
        assertTrue(new File(app.getAppUserCaptureFolder()).isDirectory());
    }

    private static File touch(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile() || file.exists());
        return file;
    }
}
