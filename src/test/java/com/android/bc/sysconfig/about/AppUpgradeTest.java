/*
 * Opens the About screen from the side menu against a local cloud server that reports app version
 * 99.0.0, and checks that the version row shows the installed versionName. Tapping the row opens
 * AppUpgradeFragment, which shows the current version and asks the server for a newer one. The
 * test waits until the state text stops reading the checking string, then expects the new-version
 * text and a visible upgrade button.
 */
package com.android.bc.sysconfig.about;

import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.top;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.sysconfig.SysConfigTestHelper.openFromSideMenu;
import static com.android.bc.sysconfig.SysConfigTestHelper.top;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.android.bc.AboutActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.cloudserver.CloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {
    private static CloudServer sServer;

    @BeforeClass
    public static void startCloud() throws Exception {
        sServer = TestApp.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        // Clearing the property before stopping the server leaves no later test class with the
        // address of a server that is gone.
        System.clearProperty(HttpClientFactory.CLOUD_URL_PROPERTY);
        sServer.stop();
    }

    @Test
    public void showsTheVersionAndOffersTheNewerOneTheServerHas() throws Exception {
        // Set before the About screen opens, so the version check the upgrade page starts sees
        // this value.
        sServer.setAppVersion("99.0.0");
        AboutActivity about = openFromSideMenu(R.string.sidebar_page_about_item, AboutActivity.class);
        // The expected text comes from the package manager, so the test holds for whatever
        // versionName the build has.
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        View versionRow = about.findViewById(R.id.app_version_item_layout);
        assertEquals(version, ((TextView) versionRow.findViewById(R.id.end_text_view)).getText().toString());

        tap(about, R.id.app_version_item_layout);
        final View page = top(about, AppUpgradeFragment.class).getView();
        assertEquals(about.getString(R.string.app_upgrade_page_current_version, version),
                ((TextView) page.findViewById(R.id.app_version_text)).getText().toString());
        final TextView state = (TextView) page.findViewById(R.id.upgrade_state_text);
        // The state text reads the checking string until the server answers; any other text ends
        // the wait.
        waitUntil("the server answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !state.getText().toString().equals(about.getString(R.string.app_upgrade_page_checking));
            }
        });
        assertEquals(about.getString(R.string.app_upgrade_page_new_version), state.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.upgrade_button).getVisibility());
    }
}
