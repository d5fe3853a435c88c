// Stand-in for Google Maps' UiSettings: which of the map's own controls and gestures are on.
package com.google.android.gms.maps;

public final class UiSettings {

    private final GoogleMap mMap;
    private boolean mZoomControlsEnabled;
    private boolean mMyLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        mMap = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        mMap.updateControls();
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
        mMap.updateControls();
    }

    /**
     * The placeholder map neither tilts nor rotates, so there is nothing to switch.
     */
    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }

    boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }
}
