/*
 * Runs a single location request. getLocation clears any earlier request, registers one listener
 * with each enabled provider and schedules mTimeout on a main-looper handler. Whichever fires
 * first, a provider update or the timeout, calls deliver. deliver takes the stored callback, calls
 * stop to remove the listener, the pending timeout and the callback, and only then reports the
 * location. Because stop clears mLocationResult, a later update or timeout finds no callback and
 * reports nothing.
 */
package com.jalvirix.delhaize.common.location.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Gets one location fix for the caller: the first update from the enabled GPS or network
 * provider, or, if none arrives within LOCATION_TIMEOUT_MILLIS (or no provider is enabled or
 * location is not permitted), the most recent last known location, which may be null. The result
 * is delivered once, on the main thread.
 */
public class MyLocation {

    private static final String TAG = MyLocation.class.getSimpleName();

    /**
     * 20000 ms, which is 20 seconds, to wait for a fresh fix before falling back to the last known
     * location.
     */
    private static final long LOCATION_TIMEOUT_MILLIS = 20000;

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * Tied to the main looper, so the timeout, and with it the fallback result, always runs on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationManager mLocationManager;
    private LocationResult mLocationResult;

    /**
     * One listener instance is registered with both providers, so a single removeUpdates in stop
     * detaches it from both.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            deliver(getLastKnownLocation());
        }
    };

    /**
     * A new call replaces a request still waiting for its fix.
     */
    public void getLocation(Context context, LocationResult result) {
        // Clearing first drops the previous callback without calling it and cancels that request's
        // listener and timeout.
        stop();
        mLocationResult = result;
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        boolean requested = false;
        // If a call throws SecurityException, the calls after it are skipped, and requested keeps
        // the value set by calls that already succeeded.
        try {
            requested |= requestUpdates(LocationManager.GPS_PROVIDER);
            requested |= requestUpdates(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            Log.w(TAG, "Location permission not granted", e);
        }

        if (requested) {
            mHandler.postDelayed(mTimeout, LOCATION_TIMEOUT_MILLIS);
        } else {
            // With no provider registered, the fallback is posted rather than run directly. The
            // callback therefore still arrives later on the main thread and never from inside
            // getLocation.
            mHandler.post(mTimeout);
        }
    }

    private boolean requestUpdates(String provider) {
        if (mLocationManager != null && mLocationManager.isProviderEnabled(provider)) {
            // A minimum time and distance of 0 ask for updates as soon as the provider has them;
            // deliver keeps only the first.
            mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
            return true;
        }
        return false;
    }

    private Location getLastKnownLocation() {
        Location gpsLocation = null;
        Location networkLocation = null;
        try {
            if (mLocationManager != null) {
                gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            Log.w(TAG, "Location permission not granted", e);
        }
        if (gpsLocation == null) {
            return networkLocation;
        }
        if (networkLocation == null) {
            return gpsLocation;
        }
        // When both fixes exist, the newer timestamp wins and GPS wins a tie. For example, GPS at
        // time 1000 and network at 5000 returns the network fix.
        return gpsLocation.getTime() >= networkLocation.getTime() ? gpsLocation : networkLocation;
    }

    private void deliver(Location location) {
        // The callback is read before stop runs, because stop sets the field to null.
        LocationResult result = mLocationResult;
        stop();
        // The callback is null when this request has already been delivered or replaced.
        if (result != null) {
            result.gotLocation(location);
        }
    }

    private void stop() {
        mHandler.removeCallbacks(mTimeout);
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        mLocationResult = null;
    }
}
