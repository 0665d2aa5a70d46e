/*
 * Posts, replaces and removes the single ongoing app-lock notification, and records in LockManager
 * whether it is showing. Both show variants build the same notification under one id, so a new
 * state replaces the old one. They differ only in icon, text and the boolean extra the tap
 * broadcast carries.
 */
package app.gallery;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selveza.antivirus.luckymention.R;
import com.selveza.antivitus.guuplus.app.lock.receiver.NotificationClickReceiver;

/**
 * The ongoing app-lock notification. A tap reaches NotificationClickReceiver with the boolean extra
 * "isRun": true on the enabled notification (show the lock for this app), false on the disabled one
 * (switch the lock service on).
 */
public final class NotificationHelper {
    /**
     * The same id is used by show and cancel; notifying again with it updates the notification
     * already on screen.
     */
    private static final int NOTIFICATION_ID = 20160;
    private static final String CHANNEL_ID = "app_lock";

    private NotificationHelper() {
    }

    public static void showEnabledNotification(Context context) {
        show(context, true);
    }

    public static void showDisabledNotification(Context context) {
        show(context, false);
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
        LockManager.getInstance(context).setNotificationVisible(false);
    }

    private static void show(Context context, boolean enabled) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on; creating one with an existing id again does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.applock_notification_channel), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }

        Intent clickIntent = new Intent(context, NotificationClickReceiver.class);
        clickIntent.putExtra("isRun", enabled);
        // FLAG_UPDATE_CURRENT matters because both states use request code 0 and the same
        // receiver, so they share one PendingIntent whose isRun extra must be replaced on each
        // show.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE is added only from M on, the first level that defines it.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, clickIntent, flags);

        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(enabled ? R.drawable.ic_lock : R.drawable.ic_lock_open)
                .setContentTitle(context.getString(R.string.applock_notification_title))
                .setContentText(context.getString(enabled ? R.string.applock_notification_enabled
                        : R.string.applock_notification_disabled))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
        // The visible flag is set after notify, mirroring cancelNotification, which clears it
        // after cancel.
        LockManager.getInstance(context).setNotificationVisible(true);
    }
}
