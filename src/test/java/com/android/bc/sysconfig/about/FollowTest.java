/*
 * Checks the follow-us page reached from About: the twitter row is hidden, and tapping the
 * facebook and youtube rows starts view intents aimed at each network's own app package, with the
 * URL from ProductRelatedInfo as data.
 */
package com.android.bc.sysconfig.about;

import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.top;
import static com.android.bc.sysconfig.SysConfigTestHelper.openFromSideMenu;
import static com.android.bc.sysconfig.SysConfigTestHelper.top;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.bc.AboutActivity;
import com.android.bc.R;
import com.android.bc.info.ProductRelatedInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @Test
    public void opensEachNetworkInItsApp() {
        AboutActivity about = openFromSideMenu(R.string.sidebar_page_about_item, AboutActivity.class);
        tap(about, R.id.follow_item_layout);
        View page = top(about, FollowFragment.class).getView();
        assertEquals(View.GONE, page.findViewById(R.id.follow_twitter).getVisibility());

        tap(about, R.id.follow_facebook);
        // getNextStartedActivity takes the intent off Robolectric's queue, so the youtube tap's
        // intent below is read fresh rather than this one again.
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.facebook.katana", intent.getPackage());
        assertEquals(ProductRelatedInfo.FOLLOW_US_FACEBOOK_APP_URL, intent.getDataString());

        tap(about, R.id.follow_youtube);
        intent = shadowOf(about).getNextStartedActivity();
        // The action was asserted for the first intent only; for this one the package and data are
        // checked.
        assertEquals("com.google.android.youtube", intent.getPackage());
        assertEquals(ProductRelatedInfo.FOLLOW_US_YOUTUBE_APP_URL, intent.getDataString());
    }
}
