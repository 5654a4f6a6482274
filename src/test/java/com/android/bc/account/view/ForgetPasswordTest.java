/*
 * Drives the forgotten-password flow on the login screen against a local CloudServer. setUp
 * registers the account and then logs it out, so the test starts signed out with a known address.
 * The test opens the reset page and checks that an unknown address is refused. It then requests a
 * code for the real address, shows that a wrong code is refused, resets with the code the server
 * last issued and logs in with the new password. Server answers come after the click, so each step
 * waits on a visible change before going on.
 */
package com.android.bc.account.view;

import static org.junit.Assert.assertEquals;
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
public class ForgetPasswordTest {
    private CloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudTestHelper.startServer();
        CloudTestHelper.registerAndLogin(mServer, "eve@example.com", "password1", true);
        // registerAndLogin leaves the account signed in, and logging out makes the login screen
        // the starting point.
        AccountManager.getInstance().logout();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void theMailedCodeSetsANewPasswordThatLogsIn() throws Exception {
        final LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        activity.findViewById(R.id.tv_forget_password).performClick();
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) instanceof ForgetPasswordFragment);
        final View root = TestApp.top(activity).getView();

        TestApp.type(root, R.id.edt_email, "nobody@example.com");
        root.findViewById(R.id.btn_send).performClick();
        // The hint appears only after the server answers, so the assertion waits for a non-empty
        // hint first.
        TestApp.waitUntil("the answer", () -> !CloudTestHelper.errorHint(root, R.id.edt_email).isEmpty());
        assertEquals(Utility.getResString(R.string.common_account_account_not_exist), CloudTestHelper.errorHint(root, R.id.edt_email));

        TestApp.type(root, R.id.edt_email, "eve@example.com");
        root.findViewById(R.id.btn_send).performClick();
        // The reset fields show only once the code is sent, which means a code now exists for
        // lastCode to read.
        TestApp.waitUntil("the answer", () -> root.findViewById(R.id.ll_reset).getVisibility() == View.VISIBLE);

        // Adds one to the real code and wraps at a million, so the result differs from it yet
        // keeps six digits: 041237 gives 041238, and 999999 gives 000000.
        String wrongCode = String.format("%06d", (Integer.parseInt(mServer.lastCode("eve@example.com")) + 1) % 1000000);
        TestApp.type(root, R.id.edt_code, wrongCode);
        TestApp.type(root, R.id.edt_new_password, "password2");
        root.findViewById(R.id.btn_reset).performClick();
        TestApp.waitUntil("the answer", () -> !CloudTestHelper.errorHint(root, R.id.edt_code).isEmpty());

        TestApp.type(root, R.id.edt_code, mServer.lastCode("eve@example.com"));
        root.findViewById(R.id.btn_reset).performClick();
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) instanceof LoginAccountFragment);

        View login = TestApp.top(activity).getView();
        TestApp.type(login, R.id.login_edit_username, "eve@example.com");
        TestApp.type(login, R.id.login_edit_password, "password2");
        login.findViewById(R.id.btn_login).performClick();
        TestApp.waitUntil("the answer", activity::isFinishing);
        assertTrue(AccountManager.getInstance().isCloudEnabled());
    }
}
