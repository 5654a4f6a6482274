/*
 * Runs the app's start under Robolectric and prints what each screen shows instead of asserting
 * anything. A local cloud server is started once before the test. start builds WelcomeActivity,
 * moves the paused main looper and polls for the Intent the splash starts, then builds that screen
 * from the Intent. print walks the fragment tree through printFragment, reports a showing dialog,
 * and lists device rows through texts.
 */
package com.android.bc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.cloudserver.CloudServer;
import com.android.bc.login.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as a phone would: the cloud stand-in on this machine, then the launcher activity,
 * the splash, and the screen it routes to, printing what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static CloudServer sServer;

    public static void main(String[] args) {
        JUnitCore.main(AppLauncher.class.getName());
    }

    @BeforeClass
    public static void startCloud() throws Exception {
        // Started in @BeforeClass so the server can answer before WelcomeActivity makes its first
        // request.
        sServer = TestApp.startCloud();
    }

    @Test
    public void start() throws Exception {
        // The storage permission was granted on an earlier launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(welcome);

        // One second of splash, then up to three for the bulletin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = null;
        // Each round sleeps 100 ms of real time so background request threads can answer, then
        // moves the looper clock 100 ms; 30 rounds cap the wait at 3 s after the first second.
        // getNextStartedActivity removes the Intent it returns.
        for (int i = 0; i < 30 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(welcome).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("still on the splash");
            return;
        }
        // asSubclass throws if the started component is not an Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Building from next keeps the extras the splash put on the Intent.
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // Runs the tasks the screen posted during setup so print sees their results.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity);
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        // The cast requires a FragmentActivity; each top-level fragment is printed with its
        // children indented below it.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            printFragment(fragment, "  ");
        }
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + dialog.getClass().getSimpleName());
        }
        View list = activity.findViewById(R.id.rcy_device_list);
        if (list instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) list;
            // The count is the adapter's rows; only rows laid out as children are printed, so
            // fewer may follow.
            System.out.println("device list: " + recyclerView.getAdapter().getItemCount() + " rows");
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                System.out.println("  row " + i + ": " + texts(recyclerView.getChildAt(i)));
            }
        }
    }

    private static void printFragment(Fragment fragment, String indent) {
        System.out.println(indent + fragment.getClass().getSimpleName() + (fragment.isHidden() ? " (hidden)" : ""));
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            printFragment(child, indent + "  ");
        }
    }

    /**
     * Depth first, in child order; a view that is not VISIBLE hides its whole subtree. A cell
     * holding TextViews "Garden" and "" gives "[Garden]".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : "[" + text + "]";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }
}
