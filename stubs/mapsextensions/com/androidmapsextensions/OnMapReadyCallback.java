// Stand-in for android-maps-extensions' OnMapReadyCallback: receives the extended map of a SupportMapFragment.
package com.androidmapsextensions;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
