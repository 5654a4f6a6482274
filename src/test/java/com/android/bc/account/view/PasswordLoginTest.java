/*
 * Tests password login against a local CloudServer, using an account that exists but is logged
 * out. A whitespace-only address, a wrong password and then the right one are tried in turn on the
 * same login screen. Only the last ends the activity with a cloud-enabled session for that
 * address.
 */
package com.android.bc.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.android.bc.TestApp;
import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    private CloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudTestHelper.startServer();
        CloudTestHelper.registerAndLogin(mServer, "ann@example.com", "password1", true);
        AccountManager.getInstance().logout();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void emptyEmailAndWrongPasswordAreRefusedThenTheRightOneLogsIn() throws Exception {
        final LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        final View root = activity.findViewById(R.id.activity_fragment_container);

        // Two spaces count as blank, and the hint is asserted without waiting, so this check
        // happens before any request reaches the server.
        TestApp.type(root, R.id.login_edit_username, "  ");
        root.findViewById(R.id.btn_login).performClick();
        assertEquals(Utility.getResString(R.string.common_mailbox_can_not_be_blank),
                CloudTestHelper.errorHint(root, R.id.login_edit_username));

        TestApp.type(root, R.id.login_edit_username, "ann@example.com");
        TestApp.type(root, R.id.login_edit_password, "wrong-password");
        root.findViewById(R.id.btn_login).performClick();
        // A wrong password does need the server's answer, so the test waits for the hint before
        // reading it.
        TestApp.waitUntil("the answer", () -> !CloudTestHelper.errorHint(root, R.id.login_edit_password).isEmpty());
        assertEquals(Utility.getResString(R.string.common_password_error), CloudTestHelper.errorHint(root, R.id.login_edit_password));
        // The refused attempt must leave the session logged out.
        assertFalse(AccountManager.getInstance().isLogin());

        TestApp.type(root, R.id.login_edit_password, "password1");
        root.findViewById(R.id.btn_login).performClick();
        // A successful login finishes the activity, and its result code is then compared with
        // 1008.
        TestApp.waitUntil("the answer", activity::isFinishing);
        assertEquals(1008, shadowOf(activity).getResultCode());
        assertTrue(AccountManager.getInstance().isCloudEnabled());
        assertEquals("ann@example.com", AccountManager.getInstance().getEmail().getAddress());
    }
}
