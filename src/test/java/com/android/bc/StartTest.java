/*
 * Robolectric tests of the app's start, run against one local cloud server shared by the class and
 * stopped after its last test. Activities are built directly, and the paused main looper is moved
 * with idleFor, so the splash's one-second step can be checked on either side of it. The tests
 * cover the splash's route to the device list or the lock screen, the lock's password check and
 * return target, and network receiver registration. They also cover the side menu and back key,
 * web pages, and bulletin display modes. askBoard and waitUntilBulletin make the splash's board
 * request by reflection and wait in real time. clickMenuItem, settle and pressBack drive the menu,
 * the drawer and the back key.
 */
package com.android.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.bc.account.AccountManager;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.EditLocalPasswordItem;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.login.WelcomeActivity;
import com.android.bc.navigation.BCNavigationController;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The start: splash, lock screen, device list, side menu and the cloud bulletin.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * One server for all tests: set in startCloud, stopped in stopCloud.
     */
    private static CloudServer sServer;

    @BeforeClass
    public static void startCloud() throws Exception {
        sServer = TestApp.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        sServer.stop();
    }

    @Before
    public void grantStorage() {
        // Granted before each test so start-up runs with storage access already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void splashStaysOneSecondThenOpensTheDeviceList() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 900 ms is short of the splash's second; the next 200 ms take the clock to 1100 ms, past
        // it.
        idleFor(900);
        assertNull(shadowOf(welcome).getNextStartedActivity());

        idleFor(200);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it hands over to MainActivity.
        assertTrue(welcome.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleFor(100);
        // The device list sits one level down, as the first child fragment of MainFragment, once
        // the 100 ms idle has let it attach.
        MainFragment mainFragment = (MainFragment) main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(mainFragment.getChildFragmentManager().getFragments().get(0) instanceof DeviceListFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rcy_device_list).getVisibility());
    }

    @Test
    public void lockPasswordPutsTheLockScreenFirstAndOnlyTheRightOneLetsIn() {
        // With a lock password set, the splash routes to ForegroundLockActivity instead of
        // MainActivity after the same second.
        GlobalApplication.getInstance().getLocalPasswordManager().setPassword("2580");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(1100);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ForegroundLockActivity.class.getName(), next.getComponent().getClassName());

        ForegroundLockActivity lock = Robolectric.buildActivity(ForegroundLockActivity.class, next).setup().get();
        EditLocalPasswordItem item = (EditLocalPasswordItem) lock.findViewById(R.id.unlock_item);
        // A wrong code shows the error tip and neither starts an activity nor finishes the lock.
        item.getEditText().setText("0852");
        lock.findViewById(R.id.unlock_button).performClick();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.container_tip).getVisibility());
        assertEquals(lock.getString(R.string.sidebar_settings_password_error_tip),
                ((TextView) lock.findViewById(R.id.tv_tip)).getText().toString());
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertFalse(lock.isFinishing());

        // Typing again takes the tip away.
        item.getEditText().setText("2580");
        // INVISIBLE rather than GONE: the tip hides but keeps its space.
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.container_tip).getVisibility());
        lock.findViewById(R.id.unlock_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockOnReturnFromBackgroundReopensTheScreenItNames() {
        GlobalApplication.getInstance().getLocalPasswordManager().setPassword("2580");
        // With IS_APP_JUST_LAUNCH_KEY false, a right code makes the lock start the class named in
        // IS_APP_NEXT_ACTIVITY_KEY, here WebViewActivity, instead of MainActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForegroundLockActivity.class)
                .putExtra(ForegroundLockActivity.IS_APP_JUST_LAUNCH_KEY, false)
                .putExtra(ForegroundLockActivity.IS_APP_NEXT_ACTIVITY_KEY, WebViewActivity.class.getName());
        ForegroundLockActivity lock = Robolectric.buildActivity(ForegroundLockActivity.class, intent).setup().get();
        ((EditLocalPasswordItem) lock.findViewById(R.id.unlock_item)).getEditText().setText("2580");
        lock.findViewById(R.id.unlock_button).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void eachReturnFromBackgroundListensForTheNetworkOnce() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Two round trips through background and back; the receiver is counted by identity with
        // its single instance, so a second registration would show as 2.
        main.pause().stop().start().resume();
        main.pause().stop().start().resume();
        int registered = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == NetworkChangeReceiver.getInstance()) {
                registered++;
            }
        }
        assertEquals(1, registered);
    }

    @Test
    public void sideMenuOpensAndEachItemOpensItsScreen() {
        // An account that another test logged in stays in memory; the header below wants none.
        AccountManager.getInstance().logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(100);
        BCNavigationBar bar = (BCNavigationBar) main.findViewById(R.id.navigation_help);
        // The bar's left button opens the side menu.
        bar.getLeftButton().performClick();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        RecyclerView menu = (RecyclerView) main.findViewById(R.id.nav_recycler_view);
        // Positions 0 to 4 are the store page, product registration, support centre, about and
        // settings.
        assertEquals(5, menu.getAdapter().getItemCount());
        assertEquals(WebViewActivity.class, clickMenuItem(main, menu, 0));
        // clickMenuItem only peeks, so getNextStartedActivity here both reads the URL extra and
        // removes the Intent before the next click is checked.
        assertEquals(ProductRelatedInfo.STORE_URL, shadowOf(main).getNextStartedActivity().getStringExtra("WebViewActivity_URL_KEY"));
        assertEquals(WebViewActivity.class, clickMenuItem(main, menu, 1));
        assertEquals(ProductRelatedInfo.PRODUCT_REGISTRATION_URL, shadowOf(main).getNextStartedActivity().getStringExtra("WebViewActivity_URL_KEY"));
        assertEquals(SupportCentreActivity.class, clickMenuItem(main, menu, 2));
        // Consumed without checking so the next peek sees the next click's Intent.
        shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class, clickMenuItem(main, menu, 3));
        shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class, clickMenuItem(main, menu, 4));
        // Settings starts for a result, under MainActivity.FROM_DEVICE_LIST_FRAGMENT.
        assertEquals(MainActivity.FROM_DEVICE_LIST_FRAGMENT, shadowOf(main).getNextStartedActivityForResult().requestCode);

        // Logged out, the account header opens the login.
        main.findViewById(R.id.rl_account_container).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginAccountActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(BCNavigationController.REQUEST_CODE_LOGIN, login.requestCode);
    }

    @Test
    public void backClosesAnOpenMenuBeforeAskingToExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // showDrawerLayout opens the menu directly, without the bar button.
        main.showDrawerLayout();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the open menu, so no toast is shown.
        pressBack(main);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getLatestToast());

        // With the menu closed, back shows the exit tip and leaves the activity running.
        pressBack(main);
        assertEquals(main.getString(R.string.exit_dialog_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void supportCentreShowsTheHelpPageUnderTheMenuItemsTitle() {
        // The title comes from TITLE_NAME as plain text; the page loaded is
        // ProductRelatedInfo.HELP_URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupportCentreActivity.class)
                .putExtra("TITLE_NAME", "Support Center");
        SupportCentreActivity activity = Robolectric.buildActivity(SupportCentreActivity.class, intent).setup().get();
        idleFor(100);
        assertEquals(ProductRelatedInfo.HELP_URL, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("Support Center", ((BCNavigationBar) activity.findViewById(R.id.navigation_bar)).getTitleTextView().getText().toString());
    }

    @Test
    public void webPageTakesItsTitleAsTextOrAsAStringIdAndBackClosesIt() {
        // The title is passed as a string resource id, which the bar shows resolved; the URL
        // points at the local server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("WebViewActivity_URL_KEY", sServer.getBaseUrl() + "/page")
                .putExtra("WebViewActivity_TITLE_KEY", R.string.common_view_help);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idleFor(100);
        assertEquals(sServer.getBaseUrl() + "/page", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.common_view_help),
                ((BCNavigationBar) activity.findViewById(R.id.navigation_bar)).getTitleTextView().getText().toString());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * This build turns the board request off (ProductRelatedInfo.IS_SUPPORT_BULLETIN_AND_FORCE_UPDATE),
     * so the splash's own request is made here the way checkBulletinAndForceUpdate makes it.
     */
    @Test
    public void bulletinFromTheCloudIsShownOnceAndTheUpdateFlagIsKept() {
        // Board 41 is shown once; the last argument, 1 here and 0 in the next test, is what the
        // force update assertions follow.
        sServer.setBoard(41, WelcomeActivity.DISPLAY_ONCE, "<p>Service window tonight</p>", 1);
        WelcomeActivity welcome = askBoard();
        // The bulletin is the splash's web content, its HTML passed through loadDataWithBaseURL.
        assertTrue(waitUntilBulletin(welcome));
        assertTrue(shadowOf((WebView) welcome.findViewById(R.id.welcome_web_view)).getLastLoadDataWithBaseURL().data.contains("Service window tonight"));
        assertTrue(GlobalApplication.getInstance().isShouldForceUpdate());

        welcome.findViewById(R.id.welcome_web_view_skip_btn).performClick();
        // idleFor(0) runs the tasks the skip button posted without moving the clock.
        idleFor(0);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // The same bulletin is not shown again.
        WelcomeActivity again = askBoard();
        // Same board id 41: the splash keeps its web content GONE and goes straight on to
        // MainActivity.
        assertFalse(waitUntilBulletin(again));
        assertEquals(View.GONE, again.findViewById(R.id.welcome_web_content).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bulletinShownAlwaysComesBackAndNeverGoesStraightOn() {
        sServer.setBoard(42, WelcomeActivity.DISPLAY_ALWAYS, "<p>Always</p>", 0);
        WelcomeActivity welcome = askBoard();
        assertTrue(waitUntilBulletin(welcome));
        // Board 42 carries 0, so the force update flag stays off.
        assertFalse(GlobalApplication.getInstance().isShouldForceUpdate());
        welcome.findViewById(R.id.welcome_web_view_skip_btn).performClick();
        // DISPLAY_ALWAYS shows the bulletin again on a new start even after it was skipped.
        assertTrue(waitUntilBulletin(askBoard()));

        sServer.setBoard(43, WelcomeActivity.DISPLAY_NEVER, "<p>Never</p>", 0);
        // DISPLAY_NEVER: no bulletin, and the splash goes on to MainActivity.
        WelcomeActivity never = askBoard();
        assertFalse(waitUntilBulletin(never));
        assertEquals(MainActivity.class.getName(), shadowOf(never).getNextStartedActivity().getComponent().getClassName());
    }

    private WelcomeActivity askBoard() {
        // setup leaves the splash's own delayed step queued but not run, since the looper clock is
        // not moved here.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // callInstanceMethod finds the method by name with no arguments, so renaming it breaks
        // this at run time, not at compile time.
        ReflectionHelpers.callInstanceMethod(welcome, "getBoardAndForceAppUpdate");
        return welcome;
    }

    /**
     * Lets the answer arrive without moving the clock to the splash's own one-second step; false
     * when the splash went on without a bulletin.
     */
    private static boolean waitUntilBulletin(WelcomeActivity welcome) {
        // Up to 100 rounds with a 50 ms real sleep each, about 5 s; idle runs only tasks already
        // due, so the one-second step stays queued.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (welcome.findViewById(R.id.welcome_web_content).getVisibility() == View.VISIBLE) {
                return true;
            }
            if (welcome.isFinishing()) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    private static Class<?> clickMenuItem(Activity activity, RecyclerView menu, int position) {
        // Measured exactly at 800 by 2000 and laid out so the list creates holders; without layout
        // findViewHolderForAdapterPosition returns null.
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 800, 2000);
        menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.id_text_view).performClick();
        // Peeks rather than takes, leaving the Intent for the caller to read or consume.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The drawer slides on frames: let the slide's time pass, then draw one frame.
     */
    private static void settle(DrawerLayout drawer) {
        // 1000 ms of clock for the slide, computeScroll to step the drawer's scroll, then
        // idleFor(0) to run what that posted.
        idleFor(1000);
        drawer.computeScroll();
        idleFor(0);
    }

    private static void pressBack(Activity activity) {
        // Only the key-up event is sent, straight to the activity's onKeyUp.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void idleFor(long ms) {
        // Moves the paused looper's clock by ms and runs every task due by then; 0 runs only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
