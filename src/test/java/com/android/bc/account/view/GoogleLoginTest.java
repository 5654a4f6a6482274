package com.android.bc.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.bc.account.AccountManager;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.cloudserver.CloudServer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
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
    public void googleServerAuthCodeIsExchangedForAnAccount() throws Exception {
        LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        LoginAccountFragment login = (LoginAccountFragment) CloudTestHelper.topFragment(activity);

        // The result the Google sign-in activity hands back: the account with its server auth code.
        JSONObject account = new JSONObject();
        account.put("id", "2002");
        account.put("email", "carl@example.com");
        account.put("serverAuthCode", "google-code-1");
        account.put("expirationTime", System.currentTimeMillis() / 1000 + 3600);
        account.put("obfuscatedIdentifier", "carl");
        account.put("grantedScopes", new org.json.JSONArray());
        Intent data = new Intent();
        data.putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
        login.onActivityResult(1992, Activity.RESULT_OK, data);

        CloudTestHelper.waitUntil(activity::isFinishing);
        assertEquals(1008, shadowOf(activity).getResultCode());
        assertTrue(AccountManager.getInstance().isCloudEnabled());
        assertEquals("google user", AccountManager.getInstance().getDisplayName());
    }
}
