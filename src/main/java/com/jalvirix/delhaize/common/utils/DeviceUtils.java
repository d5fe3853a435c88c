package com.jalvirix.delhaize.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationManagerCompat;
import android.view.WindowManager;

import com.jalvirix.delhaize.common.cache.DelhaizePreferences;

public final class DeviceUtils {

    public static final int NETWORK_CONNECTED = 1;
    private static final int NETWORK_NOT_CONNECTED = 0;

    private static final String PDF_MIME_TYPE = "application/pdf";

    private static final String NOTIFICATION_PREFS_OPT_IN = "opt-in";
    private static final String NOTIFICATION_PREFS_OPT_OUT = "opt-out";

    private DeviceUtils() {
        // Utility class
    }

    /**
     * NETWORK_CONNECTED when the active network is connected, another value otherwise.
     */
    public static int getConnectivityStatus(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() ? NETWORK_CONNECTED : NETWORK_NOT_CONNECTED;
    }

    public static boolean isConnectedToWifi(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * True when an installed app can open a PDF through ACTION_VIEW.
     */
    public static boolean deviceCanDisplayPdfFile(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(PDF_MIME_TYPE);
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static int getDeviceDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Writes the screen size in pixels into size.
     */
    public static void getDeviceSize(Context context, Point size) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
    }

    /**
     * "opt-in" when the app may show notifications and the user keeps the promotion channel,
     * "opt-out" otherwise.
     */
    public static String getNotificationPrefsType(Context context) {
        boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        return notificationsEnabled && DelhaizePreferences.isPromotionChannelSubscribed(context)
                ? NOTIFICATION_PREFS_OPT_IN : NOTIFICATION_PREFS_OPT_OUT;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
