/*
 * Changes an account's password through the account center against a test cloud, then confirms the
 * result by logging in through the cloud's password-token request. The new password and its
 * confirmation stay typed in while only the old password is corrected between the two save taps.
 * tryLogin waits on a one-element array that its request's callbacks fill in.
 */
package com.android.bc.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.bc.TestApp;
import com.android.bc.R;
import com.android.bc.URLRequest.account.PasswordTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.component.BCNavigationBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private CloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudTestHelper.startServer();
        // Registers the account and logs it in before each test, so the account center opens
        // already logged in.
        CloudTestHelper.registerAndLogin(mServer, "dora@example.com", "password1", true);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void oldPasswordIsCheckedThenTheNewOneReplacesIt() throws Exception {
        final AccountCenterActivity activity = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
        activity.findViewById(R.id.account_change_password).performClick();
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) instanceof ChangeAccountPwdFragment);
        final View root = TestApp.top(activity).getView();
        View save = ((BCNavigationBar) root.findViewById(R.id.nav_change_pwd)).getRightTv();

        // The wrong old password goes with a valid, matching new pair, so the save can only fail
        // on the old-password check.
        TestApp.type(root, R.id.edt_old_pwd, "not-my-password");
        TestApp.type(root, R.id.edt_new_pwd, "password2");
        TestApp.type(root, R.id.edt_new_pwd_confirm, "password2");
        save.performClick();
        // The cloud's own message about the old password.
        TestApp.waitUntil("the answer", () -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));

        // Only the old field is retyped; both new-password fields still hold "password2" from the
        // first attempt.
        TestApp.type(root, R.id.edt_old_pwd, "password1");
        save.performClick();
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) instanceof AccountDetailFragment);
        // Changing the password keeps the session logged in.
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals(0, tryLogin("password1"));
        assertEquals(1, tryLogin("password2"));
    }

    /**
     * 1 when the cloud takes the password, 0 when it refuses it.
     */
    private int tryLogin(String password) throws Exception {
        // -1 means no answer yet; waitUntil polls until a callback replaces it.
        final int[] result = {-1};
        new PasswordTokenRequest("dora@example.com", password, new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                result[0] = 1;
            }

            @Override
            public void onReject(int errorCode, String message) {
                // Only error code 8200 counts as a refusal (0); any other rejection gives -2, so
                // the assertEquals calls fail on an unexpected error instead of passing it off as
                // a refusal.
                result[0] = errorCode == 8200 ? 0 : -2;
            }
        }).sendRequestAsync();
        TestApp.waitUntil("the answer", () -> result[0] != -1);
        return result[0];
    }
}
