package com.android.bc.sysconfig.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.bc.info.ProductRelatedInfo;

/**
 * Intents for the follow-us page: each network's page in its own app, and the same page in the
 * browser for when that app is not installed. A network without an address gives null.
 */
public class OpenThirdAppHelper {

    public static Intent getOpenFacebookIntent(Context context) {
        return getAppIntent(ProductRelatedInfo.FOLLOW_US_FACEBOOK_APP_URL, "com.facebook.katana");
    }

    public static Intent getOpenFacebookWebIntent(Context context) {
        return getWebIntent(ProductRelatedInfo.FOLLOW_US_FACEBOOK_WEB_URL);
    }

    public static Intent getOpenTwitterIntent(Context context) {
        return getAppIntent(ProductRelatedInfo.FOLLOW_US_TWITTER_APP_URL, "com.twitter.android");
    }

    public static Intent getOpenTwitterWebIntent(Context context) {
        return getWebIntent(ProductRelatedInfo.FOLLOW_US_TWITTER_WEB_URL);
    }

    public static Intent getOpenInstagramIntent(Context context) {
        return getAppIntent(ProductRelatedInfo.FOLLOW_US_INSTAGRAM_APP_URL, "com.instagram.android");
    }

    public static Intent getOpenInstagramWebIntent(Context context) {
        return getWebIntent(ProductRelatedInfo.FOLLOW_US_INSTAGRAM_WEB_URL);
    }

    public static Intent getOpenYoutubeIntent(Context context) {
        return getAppIntent(ProductRelatedInfo.FOLLOW_US_YOUTUBE_APP_URL, "com.google.android.youtube");
    }

    public static Intent getOpenYoutubeWebIntent(Context context) {
        return getWebIntent(ProductRelatedInfo.FOLLOW_US_YOUTUBE_WEB_URL);
    }

    /**
     * Bound to the package, so starting it fails when the app is missing and the caller falls back
     * to the web intent.
     */
    private static Intent getAppIntent(String url, String packageName) {
        Intent intent = getWebIntent(url);
        if (intent != null) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    private static Intent getWebIntent(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
