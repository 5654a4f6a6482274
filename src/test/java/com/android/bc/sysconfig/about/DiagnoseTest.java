/*
 * Opens the diagnosis page from About and checks its text against P2P debug info read straight
 * from the native layer, then goes back and expects the About page on top.
 */
package com.android.bc.sysconfig.about;

import static com.android.bc.TestApp.back;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.top;
import static com.android.bc.sysconfig.SysConfigTestHelper.openFromSideMenu;
import static com.android.bc.sysconfig.SysConfigTestHelper.top;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.bc.AboutActivity;
import com.android.bc.R;
import com.android.bc.api.JniAPI;
import com.android.bc.deviceconfig.P2PDebugInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnoseTest {

    @Test
    public void showsTheConnectionDebugInfoAndLogs() {
        AboutActivity about = openFromSideMenu(R.string.sidebar_page_about_item, AboutActivity.class);
        tap(about, R.id.diagnosis_item_layout);
        String text = ((TextView) top(about, DiagnoseFragment.class).getView().findViewById(R.id.diagnose_info)).getText().toString();

        // The expected values are read with the same two JniAPI calls into a fresh P2PDebugInfo.
        // The assertions then match pieces of the page's text: the opening bracket, the version
        // with its C and L markers, the connection details block and the API label.
        P2PDebugInfo info = new P2PDebugInfo();
        JniAPI.nativeGetP2PDebug(info);
        JniAPI.nativeGetSongP2PGetDetail(info);
        assertTrue(text, text.startsWith("["));
        assertTrue(text, text.contains(", " + info.getVersion() + ", C" + info.getV6Check() + ", L"));
        assertTrue(text, text.contains("Connection Details:\n"));
        assertTrue(text, text.contains(info.getSongP2pDetail()));
        assertTrue(text, text.contains(" API:"));

        // back must pop the diagnosis page and leave AboutFragment on top.
        back(about);
        top(about, AboutFragment.class);
    }
}
