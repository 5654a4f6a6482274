/*
 * Tests the email verification page for an account that setUp registers and logs in with false as
 * the last argument, which these tests treat as not yet verified. One test reaches the page from
 * the main screen's cloud card. One requests a fresh code, has the server verify it during the
 * button's countdown and expects the screen to close verified. One closes the screen during the
 * countdown and expects the app never to see the verification.
 */
package com.android.bc.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.TestApp;
import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.CloudTestHelper;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.component.BCFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VerifyEmailTest {
    private CloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudTestHelper.startServer();
        CloudTestHelper.registerAndLogin(mServer, "bob@example.com", "password1", false);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void theCloudCardOfAnUnverifiedAccountOpensTheVerifyPageWithItsButtonNamed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CloudTestHelper.tapCloudCard(main);
        // The verify button is a ViewGroup whose first child holds its label.
        ViewGroup button = (ViewGroup) TestApp.shown(main, VerifyFragment.class).getView().findViewById(R.id.btn_verify);
        assertEquals("Verify Email", ((TextView) button.getChildAt(0)).getText().toString());
    }

    @Test
    public void theCodeMailedOnRequestVerifiesTheAddressAndTheScreenCloses() throws Exception {
        final LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        BCFragment login = (BCFragment) TestApp.top(activity);
        VerifyFragment verify = new VerifyFragment();
        Bundle bundle = new Bundle();
        // With FinishActivity true, the activity is expected to finish once verification is seen;
        // the third test leaves this argument out.
        bundle.putBoolean("FinishActivity", true);
        verify.setArguments(bundle);
        login.goToSubFragment(verify);
        TestApp.waitUntil("the answer", () -> TestApp.top(activity) == verify);

        // The code issued at registration, kept to prove that the click mails a different one.
        String firstCode = mServer.lastCode("bob@example.com");
        verify.getView().findViewById(R.id.btn_verify).performClick();
        // A disabled button marks the countdown as running.
        TestApp.waitUntil("the answer", () -> !verify.getView().findViewById(R.id.btn_verify).isEnabled());
        String mailedCode = mServer.lastCode("bob@example.com");
        assertNotEquals(firstCode, mailedCode);

        // The person opens the mail's link while the button counts down.
        assertTrue(mServer.verifyEmail("bob@example.com", mailedCode));
        // Advances the main looper's clock by 31 seconds, past the countdown, so work posted for
        // its end runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestApp.waitUntil("the answer", activity::isFinishing);
        assertTrue(AccountManager.getInstance().isEmailVerified());
        // A code that has already verified once is refused a second time.
        assertFalse(mServer.verifyEmail("bob@example.com", mailedCode));
    }

    @Test
    public void aScreenClosedDuringTheCountdownChecksNothingMore() throws Exception {
        ActivityController<LoginAccountActivity> controller = Robolectric.buildActivity(LoginAccountActivity.class).setup();
        final LoginAccountActivity activity = controller.get();
        VerifyFragment verify = new VerifyFragment();
        ((BCFragment) TestApp.top(activity)).goToSubFragment(verify);
        TestApp.waitUntil("the page", () -> TestApp.top(activity) == verify);
        verify.getView().findViewById(R.id.btn_verify).performClick();
        TestApp.waitUntil("the countdown", () -> !verify.getView().findViewById(R.id.btn_verify).isEnabled());
        assertTrue(mServer.verifyEmail("bob@example.com", mServer.lastCode("bob@example.com")));

        // The activity is destroyed while the countdown is still running.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Real time is given to any background request before the main looper is drained again, so
        // a late answer would land before the assertion.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The server has verified the address, yet the app must still hold it as unverified.
        assertFalse(AccountManager.getInstance().isEmailVerified());
    }
}
