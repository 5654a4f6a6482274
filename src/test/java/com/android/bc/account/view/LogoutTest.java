/*
 * Checks the account page for a signed-in user. setUp registers and logs in through a local
 * CloudServer, and the page shows the address and name. Tapping logout closes the page and clears
 * both the login and the stored account data.
 */
package com.android.bc.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private CloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudTestHelper.startServer();
        CloudTestHelper.registerAndLogin(mServer, "fay@example.com", "password1", true);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void accountCentreShowsTheAccountAndLogsOut() throws Exception {
        AccountCenterActivity activity = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();
        assertEquals("fay@example.com", ((TextView) activity.findViewById(R.id.tv_account_email)).getText().toString());
        // The expected name is the address's part before the '@'.
        assertEquals("fay", ((TextView) activity.findViewById(R.id.tv_account_name)).getText().toString());

        activity.findViewById(R.id.account_logout).performClick();
        // The logout results are asserted straight after the click with no waiting, so they must
        // already hold when performClick returns.
        assertTrue(activity.isFinishing());
        assertFalse(AccountManager.getInstance().isLogin());
        assertFalse(AccountManager.getInstance().getIsHasAccountData());
    }
}
