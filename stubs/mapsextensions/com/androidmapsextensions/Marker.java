// Stand-in for android-maps-extensions' Marker: a marker the app added (position, title, snippet, data, icon,
// visibility), or a cluster of such markers made by the map. It is not drawn.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

public class Marker {

    private final GoogleMap mMap;
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final Object mData;
    /** The markers of a cluster; null for a marker the app added. */
    private final List<Marker> mClustered;
    private BitmapDescriptor mIcon;
    private boolean mVisible = true;

    Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mData = options.getData();
        mClustered = null;
    }

    Marker(GoogleMap map, LatLng position, List<Marker> clustered, BitmapDescriptor icon) {
        mMap = map;
        mPosition = position;
        mTitle = null;
        mSnippet = null;
        mData = null;
        mClustered = Collections.unmodifiableList(clustered);
        mIcon = icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public Object getData() {
        return mData;
    }

    public boolean isCluster() {
        return mClustered != null;
    }

    /**
     * The markers of a cluster, or null for a single marker.
     */
    public List<Marker> getMarkers() {
        return mClustered;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setVisible(boolean visible) {
        if (mVisible != visible) {
            mVisible = visible;
            mMap.onMarkersChanged();
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Opens this marker's info window: the map asks its InfoWindowAdapter for the window's view.
     */
    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mMap.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.isInfoWindowShown(this);
    }
}
