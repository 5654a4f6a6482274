package com.android.bc.global;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.android.bc.R;

/**
 * From Android 8 a notification shows only on a channel the app made, so the alarm push channel
 * is made at start-up (making it again changes nothing).
 */
public class NotificationHelper {

    private static final String PUSH_CHANNEL_ID = "alarm_push";

    public static void adaptNotification(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID,
                    context.getString(R.string.notification_channel_alarm_push), NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
