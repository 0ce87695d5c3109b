/*
 * Builds, shows and removes the download notifications. Every notification goes to one channel,
 * which build creates on Android 8.0 and later at low importance, so it makes no sound. show and
 * cancel address a notification by its id, and showing again with the same id replaces the earlier
 * one.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * 下载通知
 */
public class NotificationHelper {
    /**
     * Shared by every notification here; changing it makes a new channel and leaves the old one in
     * the system settings.
     */
    public static final String CHANNEL_ID = "qqj_download";

    public static Notification build(String title, String content, int icon, boolean autoCancel, PendingIntent pendingIntent, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again does nothing.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW);
            getManager(context).createNotificationChannel(channel);
        }
        // autoCancel removes the notification when it is tapped, and the tap sends pendingIntent;
        // only-alert-once keeps an update with the same id from sounding again.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                // Without a small icon the notification is refused, so 0 falls back to the app's icon.
                .setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(autoCancel)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .build();
    }

    public static void show(int id, Notification notification, Context context) {
        // Notifying with an id already shown replaces that notification.
        getManager(context).notify(id, notification);
    }

    public static void cancel(int id, Context context) {
        getManager(context).cancel(id);
    }

    public static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
