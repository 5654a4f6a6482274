/*
 * Opens the storage page from settings and checks the two paths it shows. Captures and recordings
 * go under the app's showing path plus "capture/", and downloads under it plus "download/". Going
 * back must return to SettingsFragment.
 */
package com.android.bc.sysconfig.settings;

import static com.android.bc.TestApp.back;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.top;
import static com.android.bc.sysconfig.SysConfigTestHelper.openFromSideMenu;
import static com.android.bc.sysconfig.SysConfigTestHelper.top;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.SettingsActivity;
import com.android.bc.info.AppClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void showsWhereCapturesAndDownloadsAreKept() {
        SettingsActivity settings = openFromSideMenu(R.string.sidebar_page_settings_item, SettingsActivity.class);
        tap(settings, R.id.storage_item);
        StorageFragment storage = top(settings, StorageFragment.class);
        // The expected text is the showing path followed by the subfolder name with a trailing
        // slash.
        assertEquals(AppClient.getShowingPath() + "capture/",
                ((TextView) storage.getView().findViewById(R.id.capture_record_path_text)).getText().toString());
        assertEquals(AppClient.getShowingPath() + "download/",
                ((TextView) storage.getView().findViewById(R.id.download_path_text)).getText().toString());

        // top fails unless back leaves SettingsFragment on top.
        back(settings);
        top(settings, SettingsFragment.class);
    }
}
