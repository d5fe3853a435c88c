/*
 * Builds auto-cancelling notifications titled with the app name, using the default notification
 * sound and a fixed small icon. Because it wraps a Context, getString and the builder resolve
 * resources and the channel through the base context it was given.
 */
package com.jalvirix.delhaize.common.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.jalvirix.delhaize.common.R;

public class NotificationHelper extends ContextWrapper {
    /**
     * Channel id passed to the builder on Android O and later; on those releases a notification
     * channel is required.
     */
    public static final String PRIMARY_CHANNEL = "default";

    public NotificationHelper(Context base) {
        super(base);
    }

    public Notification getNotification(String message, PendingIntent pendingIntent) {
        Notification notification;
        // Before API 26 the builder has no channel argument, so the single-argument constructor is
        // used.
        Notification.Builder builder = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                ? new Notification.Builder(this, PRIMARY_CHANNEL)
                : new Notification.Builder(this);

        // Auto-cancel removes the notification when the user taps it, which fires pendingIntent.
        notification = builder
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true)
                .setSound(getUriSound())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .build();

        return notification;
    }

    private int getSmallIcon() {
        return R.drawable.ic_notification_small_icon;
    }

    private Uri getUriSound() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }
}
