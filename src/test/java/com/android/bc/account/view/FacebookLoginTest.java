package com.android.bc.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.cloudserver.CloudServer;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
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
    public void facebookTokenIsExchangedForAnAccountAndKeptForTheNextLogin() throws Exception {
        LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        LoginAccountFragment login = (LoginAccountFragment) CloudTestHelper.topFragment(activity);

        // The answer of the Facebook dialog.
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "1001",
                Collections.singleton("public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
        login.fbCallback.onSuccess(new LoginResult(token, Collections.singleton("public_profile"), Collections.<String>emptySet()));
        CloudTestHelper.waitUntil(activity::isFinishing);
        assertEquals(1008, shadowOf(activity).getResultCode());
        assertTrue(AccountManager.getInstance().isCloudEnabled());
        assertEquals("fb-token-1", AccountManager.getInstance().getFacebookToken());

        // Logged out, the kept token logs the same account in without the dialog.
        String firstAccessToken = AccountManager.getInstance().getAccessToken();
        AccountManager.getInstance().logout();
        LoginAccountActivity again = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        again.findViewById(R.id.btn_login_fb).performClick();
        CloudTestHelper.waitUntil(again::isFinishing);
        assertTrue(AccountManager.getInstance().isLogin());
        assertTrue(!firstAccessToken.equals(AccountManager.getInstance().getAccessToken()));
        assertEquals("facebook user", AccountManager.getInstance().getDisplayName());
    }
}
