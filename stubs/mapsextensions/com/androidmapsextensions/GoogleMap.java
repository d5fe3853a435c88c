// Stand-in for android-maps-extensions' GoogleMap: the Google map of a SupportMapFragment with markers that carry
// data, grid clustering of those markers, info windows through an InfoWindowAdapter and the marker-click,
// camera-change and my-location listeners. Nothing is drawn: a tap on the placeholder view hits the marker (or
// cluster) under the finger, or closes the open info window.
package com.androidmapsextensions;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    public interface OnMarkerClickListener {
        /**
         * True consumes the click; false lets the map open the marker's info window and centre it.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** The whole window, or null to use getInfoContents inside the default frame. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener extends com.google.android.gms.maps.GoogleMap.OnCameraChangeListener {
    }

    public interface CancelableCallback extends com.google.android.gms.maps.GoogleMap.CancelableCallback {
    }

    public interface OnMyLocationButtonClickListener
            extends com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener {
    }

    /** Markers closer than this (grid cells of this size at the current zoom) form one cluster. */
    private static final double CLUSTER_SIZE_DP = 180.0;
    /** A tap this close to a marker's position hits it. */
    private static final double TAP_RADIUS_DP = 24.0;
    private static final int MAX_ZOOM = 21;

    private final com.google.android.gms.maps.GoogleMap mMap;
    private final float mDensity;
    private final List<Marker> mMarkers = new ArrayList<>();
    private List<Marker> mDisplayed = Collections.emptyList();
    private ClusteringSettings mClustering;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private Marker mInfoWindowMarker;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRefreshPosted;

    GoogleMap(com.google.android.gms.maps.GoogleMap map, float density) {
        mMap = map;
        mDensity = density;
        mMap.setOnMapClickListener(this::onMapClick);
        mMap.setOnCameraChangeListener(position -> {
            refreshDisplayed();
            if (mOnCameraChangeListener != null) {
                mOnCameraChangeListener.onCameraChange(position);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        onMarkersChanged();
        return marker;
    }

    /**
     * Every marker the app added, clustered or not.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public void clear() {
        mMarkers.clear();
        mInfoWindowMarker = null;
        onMarkersChanged();
    }

    /**
     * Turns grid clustering on (or off with null).
     */
    public void setClustering(ClusteringSettings clusteringSettings) {
        mClustering = clusteringSettings;
        onMarkersChanged();
    }

    /**
     * The lowest whole zoom level at which the marker is in no cluster; infinity if it never leaves one.
     */
    public float getMinZoomLevelNotClustered(Marker marker) {
        if (mClustering == null) {
            return 0f;
        }
        for (int zoom = 0; zoom <= MAX_ZOOM; zoom++) {
            long cell = cellOf(marker.getPosition(), zoom);
            boolean alone = true;
            for (Marker other : mMarkers) {
                if (other != marker && other.isVisible() && cellOf(other.getPosition(), zoom) == cell) {
                    alone = false;
                    break;
                }
            }
            if (alone) {
                return zoom;
            }
        }
        return Float.POSITIVE_INFINITY;
    }

    public CameraPosition getCameraPosition() {
        return mMap.getCameraPosition();
    }

    public Projection getProjection() {
        return mMap.getProjection();
    }

    public UiSettings getUiSettings() {
        return mMap.getUiSettings();
    }

    public void moveCamera(CameraUpdate update) {
        mMap.moveCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        mMap.animateCamera(update);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        mMap.animateCamera(update, callback);
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMap.setMyLocationEnabled(enabled);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMap.setOnMyLocationButtonClickListener(listener);
    }

    /**
     * What the map shows is rebuilt once on the next pass of the main looper, however many markers changed.
     */
    void onMarkersChanged() {
        if (!mRefreshPosted) {
            mRefreshPosted = true;
            mHandler.post(this::refreshDisplayed);
        }
    }

    /**
     * A drawn map would show the adapter's view (the whole window, or the contents in a default frame) above the
     * marker; the placeholder only asks for it and lays it out at its own size, as the map does before drawing it.
     */
    void showInfoWindow(Marker marker) {
        mInfoWindowMarker = marker;
        if (mInfoWindowAdapter != null) {
            View window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = mInfoWindowAdapter.getInfoContents(marker);
            }
            if (window != null) {
                window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            }
        }
    }

    void hideInfoWindow(Marker marker) {
        if (mInfoWindowMarker == marker) {
            mInfoWindowMarker = null;
        }
    }

    boolean isInfoWindowShown(Marker marker) {
        return mInfoWindowMarker == marker;
    }

    /**
     * Rebuilds what the map shows: the visible markers, with those in one grid cell at the current zoom joined
     * into a cluster marker whose look comes from the ClusterOptionsProvider.
     */
    private void refreshDisplayed() {
        mRefreshPosted = false;
        List<Marker> visible = new ArrayList<>();
        for (Marker marker : mMarkers) {
            if (marker.isVisible()) {
                visible.add(marker);
            }
        }
        if (mClustering == null) {
            mDisplayed = visible;
            return;
        }
        int zoom = (int) Math.floor(mMap.getCameraPosition().zoom);
        Map<Long, List<Marker>> cells = new LinkedHashMap<>();
        for (Marker marker : visible) {
            cells.computeIfAbsent(cellOf(marker.getPosition(), zoom), k -> new ArrayList<>()).add(marker);
        }
        List<Marker> displayed = new ArrayList<>();
        for (List<Marker> group : cells.values()) {
            if (group.size() == 1) {
                displayed.add(group.get(0));
            } else {
                displayed.add(newCluster(group));
            }
        }
        mDisplayed = displayed;
    }

    private Marker newCluster(List<Marker> group) {
        double latitude = 0;
        double longitude = 0;
        for (Marker marker : group) {
            latitude += marker.getPosition().latitude;
            longitude += marker.getPosition().longitude;
        }
        LatLng center = new LatLng(latitude / group.size(), longitude / group.size());
        BitmapDescriptor icon = null;
        ClusterOptionsProvider provider = mClustering.getClusterOptionsProvider();
        if (provider != null) {
            ClusterOptions options = provider.getClusterOptions(Collections.unmodifiableList(group));
            if (options != null) {
                icon = options.getIcon();
            }
        }
        return new Marker(this, center, group, icon);
    }

    /** The grid cell (CLUSTER_SIZE_DP wide) holding the position at the given zoom. */
    private long cellOf(LatLng position, int zoom) {
        double cells = Math.pow(2.0, zoom) * 256.0 / CLUSTER_SIZE_DP;
        long x = (long) Math.floor((position.longitude + 180.0) / 360.0 * cells);
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, position.latitude))));
        long y = (long) Math.floor((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * cells);
        return (x << 32) ^ (y & 0xffffffffL);
    }

    private void onMapClick(LatLng point) {
        if (mRefreshPosted) {
            refreshDisplayed();
        }
        Projection projection = mMap.getProjection();
        Point tap = projection.toScreenLocation(point);
        Marker hit = null;
        double best = TAP_RADIUS_DP * mDensity;
        for (Marker marker : mDisplayed) {
            Point at = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(at.x - tap.x, at.y - tap.y);
            if (distance <= best) {
                best = distance;
                hit = marker;
            }
        }
        if (hit == null) {
            mInfoWindowMarker = null;
            return;
        }
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(hit)) {
            return;
        }
        hit.showInfoWindow();
        mMap.animateCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
    }
}
