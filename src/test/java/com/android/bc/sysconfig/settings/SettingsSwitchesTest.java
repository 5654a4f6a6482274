/*
 * Clicks each of five settings switch rows once. It checks that the matching GlobalApplication
 * values and the mobile-network reminder preference flipped. It then opens settings again and
 * checks that every row shows the stored state.
 */
package com.android.bc.sysconfig.settings;

import static com.android.bc.sysconfig.SysConfigTestHelper.openFromSideMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.bc.R;
import com.android.bc.SettingsActivity;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchesTest {
    /**
     * Rows are clicked in this order: hardware decode, auto live, auto add, stretch video,
     * mobile-network notice.
     */
    private static final int[] SWITCHES = {R.id.settings_hw_decode_set, R.id.settings_auto_live_set,
            R.id.settings_auto_add_set, R.id.settings_stretch_video_set, R.id.settings_notice_live_3g4g_set};

    @Test
    public void eachSwitchIsSavedAndShownOnTheNextVisit() {
        SettingsActivity settings = openFromSideMenu(R.string.sidebar_page_settings_item, SettingsActivity.class);
        GlobalApplication app = GlobalApplication.getInstance();
        assertTrue(app.getIsHardwareDecodeOpen());
        assertTrue(app.getAutoLiveSet());
        assertFalse(app.getIsOriginalRatioDisplay());
        // The starting value of auto add is not fixed, so it is captured and the inverse is
        // expected afterwards.
        boolean autoAdd = app.getIsDevicesAutoAdd();
        for (int id : SWITCHES) {
            row(settings, id).performClick();
        }
        assertFalse(app.getIsHardwareDecodeOpen());
        assertFalse(app.getAutoLiveSet());
        assertEquals(!autoAdd, app.getIsDevicesAutoAdd());
        // Clicking the stretch row turns original-ratio display on, so the row itself reads as
        // unselected later.
        assertTrue(app.getIsOriginalRatioDisplay());
        // The default true applies when nothing is stored; after the click, false is expected.
        assertFalse((Boolean) Utility.getShareFileData(RuntimeEnvironment.getApplication(),
                GlobalApplication.SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK, true));

        // A new activity builds its rows from the stored values, not from the first one's views.
        SettingsActivity again = openFromSideMenu(R.string.sidebar_page_settings_item, SettingsActivity.class);
        assertFalse(row(again, R.id.settings_hw_decode_set).isSelected());
        assertFalse(row(again, R.id.settings_auto_live_set).isSelected());
        assertEquals(!autoAdd, row(again, R.id.settings_auto_add_set).isSelected());
        assertFalse(row(again, R.id.settings_stretch_video_set).isSelected());
        assertFalse(row(again, R.id.settings_notice_live_3g4g_set).isSelected());
    }

    private static SettingsItemLayout row(SettingsActivity settings, int id) {
        return (SettingsItemLayout) settings.findViewById(id);
    }
}
