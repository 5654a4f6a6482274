/*
 * Takes the app's local lock password through set, change, unlock at launch and removal from the
 * settings screen, checking LocalPasswordManager and the rows' state after each step. The private
 * save fills whichever password rows it is given and taps save; tip reads the error line a page
 * shows when it refuses a save. Between change and removal, unlockAfterLaunch starts the app from
 * WelcomeActivity to confirm the lock screen stands in the way and accepts only the current
 * password.
 */
package com.android.bc.sysconfig.settings;

import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.top;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.sysconfig.SysConfigTestHelper.openFromSideMenu;
import static com.android.bc.sysconfig.SysConfigTestHelper.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.bc.TestApp;
import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.SettingsActivity;
import com.android.bc.component.EditLocalPasswordItem;
import com.android.bc.global.GlobalApplication;
import com.android.bc.login.WelcomeActivity;
import com.android.bc.passwordmanager.LocalPasswordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LocalPasswordTest {

    @Test
    public void setChangeAndRemoveTheLockPassword() throws Exception {
        SettingsActivity settings = openFromSideMenu(R.string.sidebar_page_settings_item, SettingsActivity.class);
        LocalPasswordManager manager = GlobalApplication.getInstance().getLocalPasswordManager();
        View passwordRow = settings.findViewById(R.id.settings_local_password_set);
        View modifyRow = settings.findViewById(R.id.settings_local_password_modify);
        // Before any password exists, the modify row is GONE.
        assertEquals(View.GONE, modifyRow.getVisibility());

        // This brand's settings page hides both password rows; their listeners still do the work.
        passwordRow.performClick();
        idle();
        top(settings, LocalPasswordSetFragment.class);
        // A confirmation that doesn't match must bring the not-same error and keep the set page
        // open; the old row is left alone on this page.
        save(settings, null, "1234", "4321");
        assertEquals(str(R.string.help_config_page_new_password_dialog_not_same_err), tip(settings));
        save(settings, null, "1234", "1234");
        top(settings, SettingsFragment.class);
        // A set password marks the password row selected, while the modify row stays GONE.
        assertTrue(passwordRow.isSelected());
        assertEquals(View.GONE, modifyRow.getVisibility());

        modifyRow.performClick();
        idle();
        // A wrong old password must be refused with the old-password error and leave the stored
        // password at 1234.
        save(settings, "9999", "5678", "5678");
        assertEquals(str(R.string.remote_config_modify_password_page_old_password_error), tip(settings));
        assertTrue(manager.checkPassword("1234"));
        save(settings, "1234", "5678", "5678");
        top(settings, SettingsFragment.class);
        assertTrue(manager.checkPassword("5678"));

        // Runs between change and removal, so the lock screen must accept the changed password
        // 5678.
        unlockAfterLaunch("5678");

        Thread.sleep(600); // the password row drops a second tap within half a second
        passwordRow.performClick();
        idle();
        // With a password set, the same row now opens the delete page, which takes only the
        // current password.
        top(settings, LocalPasswordDeleteFragment.class);
        // 1234 was replaced by 5678, so it must be refused with the error tip.
        save(settings, "1234", null, null);
        assertEquals(str(R.string.sidebar_settings_password_error_tip), tip(settings));
        save(settings, "5678", null, null);
        top(settings, SettingsFragment.class);
        // Removal clears the manager's flag and unselects the row; the modify row goes back to
        // GONE.
        assertFalse(manager.getIsSetPassword());
        assertFalse(passwordRow.isSelected());
        assertEquals(View.GONE, modifyRow.getVisibility());
    }

    /**
     * A launch now goes through the lock screen, which refuses a wrong password.
     */
    private void unlockAfterLaunch(String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // The welcome screen may start its next activity only later, so each poll advances the
        // main looper by 100 ms and checks for a started intent. The one-element array carries
        // that intent out of the callback.
        waitUntil("the launch goes on", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next[0] = shadowOf(welcome).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // With a password set, the launch must go to ForegroundLockActivity.
        assertEquals(ForegroundLockActivity.class.getName(), next[0].getComponent().getClassName());
        ActivityController<ForegroundLockActivity> controller = Robolectric.buildActivity(ForegroundLockActivity.class, next[0]).setup();
        ForegroundLockActivity lock = controller.get();
        EditLocalPasswordItem item = (EditLocalPasswordItem) lock.findViewById(R.id.unlock_item);
        // 0000 is not the password passed in (5678 here), so the tip must show and the lock screen
        // must stay open.
        item.getEditText().setText("0000");
        lock.findViewById(R.id.unlock_button).performClick();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.container_tip).getVisibility());
        assertFalse(lock.isFinishing());
        item.getEditText().setText(password);
        lock.findViewById(R.id.unlock_button).performClick();
        idle();
        // The right password finishes the lock screen and starts MainActivity.
        assertTrue(lock.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * Fills the rows the page shows (null leaves a row alone) and taps save.
     */
    private static void save(SettingsActivity settings, String old, String newPassword, String confirm) {
        // The one-argument top is TestApp's, so the rows are looked up on whichever page is on top
        // at that moment.
        View page = top(settings).getView();
        type(page, R.id.old_password_item, old);
        type(page, R.id.new_password_item, newPassword);
        type(page, R.id.confirm_password_item, confirm);
        TestApp.save(settings);
    }

    /**
     * A null text skips the row, so no lookup is made for a row that the current page may not
     * have, such as the old password on the set page.
     */
    private static void type(View page, int id, String text) {
        if (text != null) {
            ((EditLocalPasswordItem) page.findViewById(id)).getEditText().setText(text);
        }
    }

    /**
     * Asserts that the tip is visible before returning its text, so a refused save without a shown
     * error fails here.
     */
    private static String tip(SettingsActivity settings) {
        TextView tip = (TextView) top(settings).getView().findViewById(R.id.password_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        return tip.getText().toString();
    }
}
