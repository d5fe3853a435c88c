/*
 * Responds to Firebase instance ID token refreshes by passing the new token to
 * Config.setPushIdentifier, or clearing it, depending on the stored promotion-channel preference.
 * It also subscribes the device to the global messaging topic.
 */
package com.jalvirix.delhaize.common.services;

import android.util.Log;

import com.adobe.mobile.Config;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;

public class DelhaizeFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = DelhaizeFirebaseInstanceIDService.class.getSimpleName();
    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        try {
            // TAG is a single static string, so locking on it makes token refreshes run one at a
            // time across all instances of this service.
            synchronized (TAG) {
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                // If no channel choice is stored yet, the user is treated as subscribed and that
                // choice is saved. Otherwise the saved choice decides whether the token or null
                // becomes the push identifier.
                if (DelhaizePreferences.isContainsChannel(this.getApplicationContext())) {
                    if (DelhaizePreferences.isPromotionChannelSubscribed(this.getApplicationContext())) {
                        Config.setPushIdentifier(refreshedToken);
                    } else {
                        Config.setPushIdentifier(null);
                    }
                } else {
                    Config.setPushIdentifier(refreshedToken);
                    DelhaizePreferences.setPromotionChannelSubscribe(this.getApplicationContext(), true);

                }

                // The topic subscription runs on every refresh, whatever the promotion-channel
                // choice.
                FirebaseMessaging.getInstance().subscribeToTopic("/topics/global");

                Log.d(TAG, "onTokenRefresh");
            }
        } catch (Exception e) {
            // Any failure is only logged, so a refresh error never reaches the caller.
            Log.d(TAG, "Failed to refresh token", e);
        }

    }
}
