/*
 * Keeps the one bar on screen and the activity it belongs to in static fields; show dismisses
 * whatever bar is current, from any activity, before making the new one, and removeCurrentToast
 * clears both fields only when called for that same activity.
 */
package com.android.bc.component;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

/**
 * A message bar at the bottom of an activity, shown for a given number of seconds, optionally
 * with one button. A new bar replaces the one showing.
 */
public class BCSnackbar {
    private static final String TAG = "BCSnackbar";

    private static Snackbar sCurrentSnackbar;
    private static Activity sCurrentActivity;

    public interface onToastClickedDelegate {
        void onClicked();
    }

    public static void showSnackBarWithoutButton(Activity activity, float seconds, int messageRes) {
        if (activity != null) {
            // The null check comes before getString, which needs the activity.
            show(activity, seconds, activity.getString(messageRes), null, 0);
        }
    }

    public static void showSnackBarWithoutButton(Activity activity, float seconds, String message) {
        show(activity, seconds, message, null, 0);
    }

    public static void showSnackBarWithButton(Activity activity, float seconds, String message,
            onToastClickedDelegate delegate, int buttonTextRes) {
        show(activity, seconds, message, delegate, buttonTextRes);
    }

    /** Drops the bar of an activity that goes away, so it is not kept alive. */
    public static void removeCurrentToast(Activity activity) {
        if (sCurrentSnackbar != null && sCurrentActivity == activity) {
            sCurrentSnackbar.dismiss();
            sCurrentSnackbar = null;
            sCurrentActivity = null;
        }
    }

    private static void show(Activity activity, float seconds, String message,
            final onToastClickedDelegate delegate, int buttonTextRes) {
        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "(show) --- no activity to show on");
            return;
        }
        // The bar attaches to the activity's content root.
        View parent = activity.findViewById(android.R.id.content);
        if (parent == null) {
            Log.e(TAG, "(show) --- activity has no content");
            return;
        }
        if (sCurrentSnackbar != null) {
            sCurrentSnackbar.dismiss();
        }
        // The indefinite length is replaced by the given seconds in milliseconds; e.g. 2.5 s
        // becomes 2500 ms, and any fraction of a millisecond is cut off.
        Snackbar snackbar = Snackbar.make(parent, message, Snackbar.LENGTH_INDEFINITE)
                .setDuration((int) (seconds * 1000));
        if (delegate != null) {
            // A button is added only with a delegate, labelled from buttonTextRes; with none, the
            // resource id is ignored.
            snackbar.setAction(buttonTextRes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.onClicked();
                }
            });
        }
        snackbar.show();
        // Stored after show, so the next call or removeCurrentToast can dismiss it.
        sCurrentSnackbar = snackbar;
        sCurrentActivity = activity;
    }
}
