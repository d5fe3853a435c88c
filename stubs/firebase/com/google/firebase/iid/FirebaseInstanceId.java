// Stand-in for Firebase's FirebaseInstanceId: the token is a random UUID made when the app is initialised and kept in
// memory; making it sends the app's FirebaseInstanceIdService its token-refresh event, as the real SDK does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String mToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Null until FirebaseApp.initializeApp has run.
     */
    public String getToken() {
        return mToken;
    }

    /**
     * Called by FirebaseApp.initializeApp.
     */
    public synchronized void createToken(Context context) {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
            context.startService(new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)
                    .setPackage(context.getPackageName()));
        }
    }
}
