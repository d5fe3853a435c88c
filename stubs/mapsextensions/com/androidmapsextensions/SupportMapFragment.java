// Stand-in for android-maps-extensions' SupportMapFragment: a support-library Fragment whose view is the
// placeholder MapView and which hands its extended GoogleMap to getExtendedMapAsync callbacks.
package com.androidmapsextensions;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Callbacks asked for while the fragment has no map (no view yet, or after its view was destroyed). */
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MapView mapView = new MapView(getActivity());
        mapView.getMapAsync(map -> {
            mMap = new GoogleMap(map, mapView.getResources().getDisplayMetrics().density);
            List<OnMapReadyCallback> callbacks = new ArrayList<>(mPendingCallbacks);
            mPendingCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(mMap);
            }
        });
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap = null;
    }

    /**
     * The callback runs on the main thread once the map exists, never within this call.
     */
    public void getExtendedMapAsync(final OnMapReadyCallback callback) {
        if (mMap != null) {
            final GoogleMap map = mMap;
            mHandler.post(() -> callback.onMapReady(map));
        } else {
            mPendingCallbacks.add(callback);
        }
    }
}
