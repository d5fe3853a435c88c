/*
 * Turns a tap on the Google map into a call on AddressEditFragment, passing the fragment captured
 * by create together with the tapped LatLng to a static handler; no filtering happens here.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class AddressEditMapClickListener implements GoogleMap.OnMapClickListener {
    private final AddressEditFragment fragment;
    private AddressEditMapClickListener(AddressEditFragment fragment) {
        this.fragment = fragment;
    }
    public static GoogleMap.OnMapClickListener create(AddressEditFragment fragment) {
        return new AddressEditMapClickListener(fragment);
    }
    @Override
    public void onMapClick(LatLng latLng) {
        AddressEditFragment.handleOnMapReadyClick(fragment, latLng);
    }
}
