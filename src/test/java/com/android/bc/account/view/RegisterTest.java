/*
 * Signs up a new address through the register page. It checks that the flow ends on the email
 * verification page with the account logged in but unverified, and that the local CloudServer
 * holds a mailed code for it. Along the way it shows that the sign-up button waits for the
 * agreement box and that a short password is refused on the spot.
 */
package com.android.bc.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
public class RegisterTest {
    private CloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudTestHelper.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void signUpLogsInAndOpensEmailVerification() throws Exception {
        final LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        activity.findViewById(R.id.btn_register).performClick();
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) instanceof RegisterFragment);
        View root = TestApp.top(activity).getView();

        // The button waits for the agreement.
        assertFalse(root.findViewById(R.id.btn_login).isEnabled());
        root.findViewById(R.id.im_check_agree).performClick();
        assertTrue(root.findViewById(R.id.btn_login).isEnabled());

        TestApp.type(root, R.id.login_edit_username, "new@example.com");
        // "short" has five letters, under the eight the hint asks for. The hint is read without
        // waiting, so this check is made locally.
        TestApp.type(root, R.id.login_edit_password, "short");
        root.findViewById(R.id.btn_login).performClick();
        assertEquals(Utility.getResString(R.string.common_password_not_less_than_8_letters),
                CloudTestHelper.errorHint(root, R.id.login_edit_password));

        // "longenough" has ten letters and passes, so this click reaches the server.
        TestApp.type(root, R.id.login_edit_password, "longenough");
        root.findViewById(R.id.btn_login).performClick();
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) instanceof VerifyFragment);

        // A non-null code shows the server mailed a verification code at sign-up.
        assertNotNull(mServer.lastCode("new@example.com"));
        assertTrue(AccountManager.getInstance().isLogin());
        assertFalse(AccountManager.getInstance().isEmailVerified());
        assertEquals("new@example.com", AccountManager.getInstance().getEmail().getAddress());
    }
}
