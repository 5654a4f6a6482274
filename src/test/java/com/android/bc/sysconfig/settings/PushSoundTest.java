/*
 * Checks the push-sound picker on the settings page. It opens the list, picks its third row, then
 * checks three things: the row is marked, index 2 is stored under the push-sound preference key,
 * and the mark is still there after going back and opening the list again. The helpers read the
 * list from whatever PushSoundFragment is on top when they are called.
 */
package com.android.bc.sysconfig.settings;

import static com.android.bc.TestApp.back;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.top;
import static com.android.bc.sysconfig.SysConfigTestHelper.openFromSideMenu;
import static com.android.bc.sysconfig.SysConfigTestHelper.top;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.SettingsActivity;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushSoundTest {

    @Test
    public void thePickedSoundIsKeptAndShownMarked() {
        SettingsActivity settings = openFromSideMenu(R.string.sidebar_page_settings_item, SettingsActivity.class);
        tap(settings, R.id.message_sound_item);
        // The list has four rows, and before any pick the first one is marked.
        assertEquals("1000", marks(settings));

        // Child 2 is the third row, so the stored index is expected to be 2.
        list(settings).getChildAt(2).performClick();
        assertEquals("0010", marks(settings));
        assertEquals(2, Utility.getShareFileData(RuntimeEnvironment.getApplication(), GlobalApplication.SHARE_FILE_KEY_PUSH_SOUND, 0));

        back(settings);
        // Going back must land on SettingsFragment before the sound item can be tapped again.
        top(settings, SettingsFragment.class);
        tap(settings, R.id.message_sound_item);
        assertEquals("0010", marks(settings));
    }

    /**
     * The fragment is looked up on each call, so after the list is reopened this reads the new
     * fragment's view.
     */
    private static ViewGroup list(SettingsActivity settings) {
        return (ViewGroup) top(settings, PushSoundFragment.class).getView().findViewById(R.id.push_sound_list);
    }

    /** '1' for the marked row, '0' for the others. */
    private static String marks(SettingsActivity settings) {
        ViewGroup list = list(settings);
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            marks.append(list.getChildAt(i).isSelected() ? '1' : '0');
        }
        return marks.toString();
    }
}
