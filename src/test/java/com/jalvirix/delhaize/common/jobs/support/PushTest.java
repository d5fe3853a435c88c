/*
 * Drives the two Firebase services directly through Robolectric's service controller: the
 * instance-id service with a token event, and the messaging service with message and deeplink
 * extras. The token test waits for the global topic subscription and then checks the promotion
 * flag. The message tests wait for exactly one notification, then inspect its channel, its text
 * and the intent saved in its content PendingIntent. One test launches that intent to follow the
 * deep link from the splash through home to the store list.
 */
package com.jalvirix.delhaize.common.jobs.support;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.SplashActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.services.DelhaizeFirebaseInstanceIDService;
import com.jalvirix.delhaize.common.services.DelhaizeFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: the token and topic registration, and a received message shown as a notification that opens its deep link. */
public class PushTest extends SupportTest {

    @Test
    public void tokenRefreshSubscribesToPromotionsAndTheGlobalTopic() {
        Context app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) delivers the intent as a started command with no flags and start id
        // 1.
        Robolectric.buildService(DelhaizeFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // The test waits for the topic rather than asserting it at once, and only then checks the
        // promotion flag.
        waitUntil("the global topic", () -> FirebaseMessaging.getInstance().getSubscribedTopics().contains("/topics/global"));
        assertTrue(DelhaizePreferences.isPromotionChannelSubscribed(app));
    }

    @Test
    public void messageNotificationOpensItsDeepLink() {
        HomeActivity home = startAtHome();
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(DelhaizeFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", "Find the store nearest to you").putExtra("deeplink", "shopapp://open/storefinder"))
                .create().startCommand(0, 1);
        waitUntil("the notification", () -> shadowOf(notifications).size() == 1);

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("default", shown.getChannelId());
        assertEquals("Find the store nearest to you", shadowOf(shown).getContentText().toString());
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent, which is
        // the intent a tap would deliver.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        SplashActivity splash = launch(SplashActivity.class, tapped);
        waitUntil("the splash to hand over", splash::isFinishing);
        // The deep link runs from the splash to home and then to the store list; each follow takes
        // the next activity the previous one started.
        follow(follow(splash, HomeActivity.class), StoreListActivity.class);
    }

    @Test
    public void messageWithoutDeepLinkOpensTheStart() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(DelhaizeFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", "New promotions this week").putExtra("deeplink", ""))
                .create().startCommand(0, 1);
        waitUntil("the notification", () -> shadowOf(notifications).size() == 1);

        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        // An empty deeplink extra yields a plain start of the splash, with no data URI.
        assertNull(tapped.getData());
    }
}
