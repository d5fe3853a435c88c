// Stand-in for Google Play services' GooglePlayServicesUtil: the map stand-in is always there, so the check
// reports success (0).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
