/*
 * Exercises user management through the UI and checks each step against the user list fetched back
 * from the device. The admin test adds a user, changes its password, and deletes it. The password
 * change first uses a confirmation that doesn't match, which must keep the modify page open. The
 * other test creates a second user directly on the device, logs in as that user, and checks the
 * restricted settings page and the change-password flow, starting with a wrong old password. The
 * user helper refetches the list on every call, so each lookup reflects the device's current
 * state.
 */
package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.answerDialog;
import static com.android.bc.TestApp.save;
import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.tapRow;
import static com.android.bc.TestApp.tapText;
import static com.android.bc.TestApp.top;
import static com.android.bc.TestApp.type;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.logIn;
import static com.android.bc.remoteConfig.RemoteTestSupport.openFromList;
import static com.android.bc.remoteConfig.RemoteTestSupport.openSettings;
import static com.android.bc.remoteConfig.RemoteTestSupport.setUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device's users: listed, added, given a new password and deleted by the admin; a user who
 * is not an admin only changes their own password.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    @Test
    public void adminAddsChangesAndDeletesAUser() throws Exception {
        MainActivity main = openSettings("IPC0USER0001");
        Device device = device("IPC0USER0001");
        tap(main, R.id.more_head_item);
        tapText(main, R.string.remote_config_page_account_section_user_manager_item_label);
        shown(main, UserManagementFragment.class);

        tapText(main, R.string.remote_config_user_manager_page_add_common_user);
        type(main, R.id.username_item, "guest");
        type(main, R.id.new_pw_et, "guest1");
        type(main, R.id.confirm_pw_et, "guest1");
        save(main);
        shown(main, UserManagementFragment.class);
        // user() refetches, so this checks that the device itself stored the password typed into
        // the form.
        assertEquals("guest1", user(device, "guest").getPassword());

        tapRow(main, "guest", 0);
        type(main, R.id.new_pw_et, "guest22");
        // The confirmation differs from the new password by one character, so the save must be
        // refused and the modify page must stay on top.
        type(main, R.id.confirm_pw_et, "guest2");
        save(main);
        assertTrue(top(main) instanceof UserModifyFragment);
        // Only the confirmation is retyped; the new-password field still holds guest22 from the
        // refused attempt.
        type(main, R.id.confirm_pw_et, "guest22");
        save(main);
        shown(main, UserManagementFragment.class);
        assertEquals("guest22", user(device, "guest").getPassword());

        tapRow(main, "guest", 0);
        tap(main, R.id.delete_user_btn);
        // Deletion waits for a confirmation dialog; answering yes lets it go ahead, and the lookup
        // below must then find no such user.
        answerDialog(true);
        shown(main, UserManagementFragment.class);
        assertNull(user(device, "guest"));
    }

    @Test
    public void userWhoIsNotAdminSeesNoSettingsAndChangesOnlyTheirPassword() throws Exception {
        final Device device = setUp("IPC0USER0002");
        // Creates the guest account on the device through setUserCfgJni with parallel one-element
        // arrays, skipping the UI, so the test can log in as that user.
        fetch(device, BC_CMD_E.E_BC_CMD_SET_USERCFG, device, () -> device.setUserCfgJni(
                new String[]{"guest"}, new String[]{"guest1"}, new int[]{1}, new int[]{0}));
        logIn(device, "guest", "guest1");
        MainActivity main = openFromList();
        // With a non-admin login, the first item block on the top settings page must be GONE.
        assertEquals(View.GONE, top(main).getView().findViewById(R.id.first_item_layout).getVisibility());

        tap(main, R.id.more_head_item);
        tapText(main, R.string.remote_config_page_account_section_password_item_label);
        shown(main, ChangePwFragment.class);
        // The old password is wrong on the first try, so the save must fail and ChangePwFragment
        // must stay on top.
        type(main, R.id.old_pw_et, "wrong1");
        type(main, R.id.new_pw_et, "guest22");
        type(main, R.id.confirm_pw_et, "guest22");
        save(main);
        assertTrue(top(main) instanceof ChangePwFragment);
        // The new and confirm fields keep guest22; only the old password is corrected before
        // saving again.
        type(main, R.id.old_pw_et, "guest1");
        save(main);
        shown(main, AdvancedSettingFragment.class);
        // The device now stores the new password, and reopening with it must succeed, which shows
        // the device accepted the change. The login still has no admin permission.
        assertEquals("guest22", device.getPassword());
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, TestApp.open(device));
        assertFalse(device.getHasAdminPermission());
    }

    /** The user as the device now lists it, or null. */
    private static BCUser user(Device device, String name) throws Exception {
        // Refetches the user config on every call, so the loop scans the device's present list. It
        // returns the first user whose name matches exactly.
        fetch(device, BC_CMD_E.E_BC_CMD_GET_USERCFG, device, device::getUserCfgJni);
        for (BCUser user : device.getUserList()) {
            if (user.getUserName().equals(name)) {
                return user;
            }
        }
        return null;
    }
}
