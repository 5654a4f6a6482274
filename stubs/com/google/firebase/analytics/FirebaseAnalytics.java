// Stand-in for Firebase Analytics (not served on Maven Central): writes each event to the log while collection is on.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private boolean mIsCollectionEnabled = true;

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * The flag is held only in memory here, while the real library persists this setting across
     * app launches.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mIsCollectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (mIsCollectionEnabled) {
            Log.i(TAG, name + " " + params);
        }
    }
}
