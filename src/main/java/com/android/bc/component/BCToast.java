package com.android.bc.component;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast that replaces the one still showing instead of queueing behind it.
 */
public class BCToast {
    private static Toast sToast;

    /**
     * Like Toast.makeText, but the toast still showing goes at once.
     */
    public static Toast makeText(Context context, int resId, int duration) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), resId, duration);
        return sToast;
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
