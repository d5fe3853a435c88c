/*
 * Turns system broadcasts into bus events. Connectivity and airplane-mode changes post a
 * ConnectivityChangeEvent with the current status. Location-provider changes post a
 * ProviderLocationChangedEvent only when GPS has just become enabled. Other actions are only
 * logged.
 */
package com.jalvirix.delhaize.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.jalvirix.delhaize.common.event.ProviderLocationChangedEvent;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.ConnectivityChangeEvent;
import com.jalvirix.delhaize.common.utils.DeviceUtils;

public class DelhaizeBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so the latch survives across receiver instances in the same process. True means the
     * next GPS-enabled broadcast should post an event.
     */
    private static boolean firstTimeGpsSet = true;
    private static final String TAG = DelhaizeBroadcastReceiver.class.getSimpleName();

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "Data updated - " + action);
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE") || action.equals("android.intent.action.AIRPLANE_MODE")) {
            int status = DeviceUtils.getConnectivityStatus(context);
            BusProvider.getInstance().post(new ConnectivityChangeEvent(status));
            return;
        }
        if (action.equals("android.location.PROVIDERS_CHANGED")) {
            sendProviderLocationChangeOnceEvent(context);
        } else {
            Log.d(TAG, "Not caught - " + action);
        }
    }

    /**
     * Example: GPS on posts the event and clears the latch. A later providers-changed broadcast
     * with GPS still on posts nothing. GPS off sets the latch again, so the next GPS on posts once
     * more.
     */
    private void sendProviderLocationChangeOnceEvent(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService("location");
        if (manager.isProviderEnabled("gps")) {
            if (firstTimeGpsSet) {
                BusProvider.getInstance().post(new ProviderLocationChangedEvent());
                firstTimeGpsSet = false;
                return;
            }
            return;
        }
        firstTimeGpsSet = true;
    }
}
