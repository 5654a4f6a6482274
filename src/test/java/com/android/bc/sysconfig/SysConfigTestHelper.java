package com.android.bc.sysconfig;

import static com.android.bc.TestApp.idle;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.component.BCNavigationBar;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Opens the side menu's pages as the user does, from the main screen, and finds what they show.
 */
public final class SysConfigTestHelper {
    private SysConfigTestHelper() {
    }

    /**
     * Starts the main screen, opens the side menu, taps its item labelled itemRes and starts the
     * activity it asks for.
     */
    public static <T extends FragmentActivity> T openFromSideMenu(int itemRes, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The menu button of the main screen opens the side menu.
        ((BCNavigationBar) main.findViewById(R.id.navigation_help)).getLeftButton().performClick();
        // About and settings are the menu's last items, below the fold of a small screen.
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.nav_recycler_view);
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View item = findByTag(main.getWindow().getDecorView(), itemRes);
        assertNotNull("side menu item", item);
        item.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    private static View findByTag(View view, Object tag) {
        if (tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends Fragment> T top(FragmentActivity activity, Class<T> type) {
        Fragment fragment = TestApp.top(activity);
        if (!type.isInstance(fragment)) {
            fail("on top: " + fragment + ", expected " + type.getSimpleName());
        }
        return type.cast(fragment);
    }

}
