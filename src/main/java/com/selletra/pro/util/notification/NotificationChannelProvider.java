package com.selletra.pro.util.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.selletra.pro.R;

/**
 * Creates the notification channels; from Android O a notification needs its channel to exist.
 */
public class NotificationChannelProvider {
    /**
     * The channel of the foreground services' notification (MyService, CmdScheduler).
     */
    public static final String FOREGROUND_CHANNEL_ID = "connected";

    /**
     * Low importance: the notification is shown silently. Creating an existing channel again
     * changes nothing.
     */
    public static void createForegroundNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(FOREGROUND_CHANNEL_ID,
                    context.getString(R.string.connected), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }
}
