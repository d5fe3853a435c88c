/*
 * Bridges CameraPositionTimer's TimerCallback to AddressEditFragment: create binds a fragment, and
 * every newCameraPosition call forwards that fragment with the delivered position to a static
 * handler on the fragment class, adding no logic of its own.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import com.google.android.gms.maps.model.CameraPosition;
import com.jalvirix.delhaize.common.location.model.CameraPositionTimer;

final class AddressEditCameraPositionCallback implements CameraPositionTimer.TimerCallback {
    private final AddressEditFragment fragment;
    private AddressEditCameraPositionCallback(AddressEditFragment fragment) {
        this.fragment = fragment;
    }
    public static CameraPositionTimer.TimerCallback create(AddressEditFragment fragment) {
        return new AddressEditCameraPositionCallback(fragment);
    }
    @Override
    public void newCameraPosition(CameraPosition cameraPosition) {
        AddressEditFragment.handleNewCameraPositionTimer(fragment, cameraPosition);
    }
}
