/*
 * TimerTask that, when its Timer fires, passes the camera position captured at construction to the
 * callback, which runs on the timer's thread rather than the UI thread.
 */
package com.jalvirix.delhaize.common.location.model;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.TimerTask;

public class CameraPositionTimer extends TimerTask {
    private final CameraPosition cameraPosition;
    private final TimerCallback timerCallback;

    public CameraPositionTimer(CameraPosition cameraPosition, TimerCallback timerCallback) {
        this.cameraPosition = cameraPosition;
        this.timerCallback = timerCallback;
    }

    @Override
    public void run() {
        timerCallback.newCameraPosition(cameraPosition);
    }

    public interface TimerCallback {
        void newCameraPosition(CameraPosition cameraPosition);
    }
}
