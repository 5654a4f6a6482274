/*
 * Tests social login against a test cloud. A Facebook login result or a Google sign-in result is
 * fed straight into LoginAccountFragment, which exchanges the token or auth code for a cloud
 * account and finishes the login screen. The Facebook token is kept in AccountManager, so a later
 * tap on the Facebook button logs in again with a new access token. A failed exchange, with the
 * cloud stopped, leaves the kept token in place.
 */
package com.android.bc.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.bc.TestApp;
import com.android.bc.R;
import com.android.bc.URLRequest.account.FBTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.cloudserver.CloudServer;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FacebookAndGoogleLoginTest {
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
        // The login screen's top fragment is the login fragment, whose callbacks are driven
        // directly.
        LoginAccountFragment login = (LoginAccountFragment) TestApp.top(activity);

        // The answer of the Facebook dialog.
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "1001",
                Collections.singleton("public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
        // Calling the fragment's Facebook callback skips the Facebook UI entirely.
        login.fbCallback.onSuccess(new LoginResult(token, Collections.singleton("public_profile"), Collections.<String>emptySet()));
        TestApp.waitUntil("the answer", activity::isFinishing);
        // 1008 is the result code the login screen must finish with after a successful exchange.
        assertEquals(1008, shadowOf(activity).getResultCode());
        assertTrue(AccountManager.getInstance().isCloudEnabled());
        assertEquals("fb-token-1", AccountManager.getInstance().getFacebookToken());

        // Logged out, the kept token logs the same account in without the dialog.
        String firstAccessToken = AccountManager.getInstance().getAccessToken();
        AccountManager.getInstance().logout();
        LoginAccountActivity again = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        // With a token already kept, the Facebook button logs in without a login result being
        // supplied.
        again.findViewById(R.id.btn_login_fb).performClick();
        TestApp.waitUntil("the answer", again::isFinishing);
        assertTrue(AccountManager.getInstance().isLogin());
        assertTrue(!firstAccessToken.equals(AccountManager.getInstance().getAccessToken()));
        assertEquals("facebook user", AccountManager.getInstance().getDisplayName());
    }

    @Test
    public void aKeptFacebookTokenOutlivesALoginThatCannotReachTheCloud() throws Exception {
        AccountManager.getInstance().setFacebookToken("fb-token-1");
        // With the cloud stopped, the exchange can only be rejected.
        mServer.stop();
        // The code stays 0 until the rejection callback stores its error code.
        final int[] code = {0};
        new FBTokenRequest("fb-token-1", new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
            }

            @Override
            public void onReject(int errorCode, String message) {
                code[0] = errorCode;
            }
        }).sendRequestAsync();
        TestApp.waitUntil("the answer", () -> code[0] != 0);
        // The rejected request leaves the kept Facebook token as it was.
        assertEquals("fb-token-1", AccountManager.getInstance().getFacebookToken());
    }

    @Test
    public void googleServerAuthCodeIsExchangedForAnAccount() throws Exception {
        LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        LoginAccountFragment login = (LoginAccountFragment) TestApp.top(activity);

        // The result the Google sign-in activity hands back: the account with its server auth code.
        JSONObject account = new JSONObject();
        account.put("id", "2002");
        account.put("email", "carl@example.com");
        account.put("serverAuthCode", "google-code-1");
        // expirationTime is in seconds, set one hour ahead: milliseconds / 1000 + 3600.
        account.put("expirationTime", System.currentTimeMillis() / 1000 + 3600);
        account.put("obfuscatedIdentifier", "carl");
        account.put("grantedScopes", new org.json.JSONArray());
        Intent data = new Intent();
        data.putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
        // The result is delivered to the fragment directly, as if the sign-in screen had returned
        // it under request code 1992.
        login.onActivityResult(1992, Activity.RESULT_OK, data);

        TestApp.waitUntil("the answer", activity::isFinishing);
        assertEquals(1008, shadowOf(activity).getResultCode());
        assertTrue(AccountManager.getInstance().isCloudEnabled());
        // The display name is the one the test cloud gives to Google sign-ins.
        assertEquals("google user", AccountManager.getInstance().getDisplayName());
    }
}
