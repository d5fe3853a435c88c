/*
 * Adapts the map's camera-change callback into a call on AddressEditFragment: create binds one
 * fragment, and each camera change passes that fragment and the new CameraPosition to the fragment
 * class's static handler.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

final class AddressEditCameraChangeListener implements GoogleMap.OnCameraChangeListener {
    private final AddressEditFragment fragment;
    private AddressEditCameraChangeListener(AddressEditFragment fragment) {
        this.fragment = fragment;
    }
    public static GoogleMap.OnCameraChangeListener create(AddressEditFragment fragment) {
        return new AddressEditCameraChangeListener(fragment);
    }
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        AddressEditFragment.handleOnMapReadyCameraChange(fragment, cameraPosition);
    }
}
