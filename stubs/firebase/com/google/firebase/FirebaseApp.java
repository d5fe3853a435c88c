// Stand-in for Firebase's FirebaseApp: initialising the app gives it its instance token (see FirebaseInstanceId);
// there is no push service behind it.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseApp {

    private static FirebaseApp sInstance;

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp(context.getApplicationContext());
            FirebaseInstanceId.getInstance().createToken(sInstance.mContext);
        }
        return sInstance;
    }
}
