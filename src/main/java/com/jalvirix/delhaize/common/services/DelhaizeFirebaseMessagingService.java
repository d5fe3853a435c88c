/*
 * Shows each received push message as a notification. The message's data map is parsed into a
 * PushNotificationDeepLink, and its link becomes the data of a SplashActivity intent wrapped in a
 * PendingIntent. The notification's text is the data's "message" value.
 */
package com.jalvirix.delhaize.common.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalvirix.delhaize.common.activities.SplashActivity;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.services.model.PushNotificationDeepLink;
import com.jalvirix.delhaize.common.utils.Utils;

import org.json.JSONObject;

/**
 * Shows each received push message as a notification; tapping it starts the app at the splash with
 * the message's deep link as data, the way a link from outside the app arrives.
 */
public class DelhaizeFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map is turned into JSON text so that ModelFactory, which parses server JSON,
        // can read it. The result is checked for null below.
        PushNotificationDeepLink deepLink = ModelFactory.getItem(new JSONObject(remoteMessage.getData()).toString(),
                PushNotificationDeepLink.class);

        Intent intent = new Intent(this, SplashActivity.class);
        // Without a link, the tap still opens the splash, only with no data.
        if (deepLink != null && !Utils.isEmpty(deepLink.getDeeplink())) {
            intent.setData(Uri.parse(deepLink.getDeeplink()));
        }
        // FLAG_IMMUTABLE stops the app that fires the PendingIntent from changing the intent.
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent that already
        // exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the current time in milliseconds, cut to an int, so messages normally
        // get different ids and each one shows separately. Two messages in the same millisecond
        // would share an id, and the second would replace the first.
        notificationManager.notify((int) System.currentTimeMillis(),
                new NotificationHelper(this).getNotification(remoteMessage.getData().get("message"), pendingIntent));
    }
}
