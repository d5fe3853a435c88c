/*
 * Shows a small map centred on one store whose code is set through setStoreCode before the
 * fragment starts. On start it registers on the event bus and asks the StoreModel to look the
 * store up; the lookup result arrives as a bus event, while the map itself arrives through an
 * async callback. These two can come in either order, so both paths call loadStoreMarker, which
 * acts only once the map and the store are both present.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.api.model.store.StoreContainer;
import com.jalvirix.delhaize.common.network.api.model.store.Stores;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.stores.StoreDatabaseLookupCompleteEvent;
import com.squareup.otto.Subscribe;

/**
 * A fragment for display a google map used to view a single store details
 * 
 */
public class StoreThumbnailMapFragment extends SupportMapFragment {

    /**
     * Camera zoom level used when centring on the store.
     */
    private static final float ZOOM = 14f;

    private String storeCode;
    private Store store;
    private com.jalvirix.delhaize.common.location.model.Clusterer<StoreContainer> clusterer;

    private GoogleMap map;	    // Might be null if Google Play services APK is not available.

    /*
     * LIFECYCLE
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_store_map, container, false);
        initViews(view);
        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager().setFont(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration must come before the lookup so the completion event is not missed; onStop
        // unregisters.
        BusProvider.getInstance().register(this);

        StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(StoreModel.class);
        storeModel.lookupStoreById(storeCode);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    @Subscribe
    public void storeRetrieved(StoreDatabaseLookupCompleteEvent completeEvent) {
        Store stores[] = completeEvent.getStores();

        // Only the first returned store is used, and only if its code matches, so lookup results
        // for other store codes are ignored.
        if (stores != null && stores.length > 0 && stores[0].getCode().equals(storeCode)) {
            store = stores[0];
            loadStoreMarker();
        }

    }

    /*
     * MAP
     */

    private void initViews(View view) {
        FragmentManager fragmentManager = getChildFragmentManager();

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        if (resultCode != 0) {
            // Google Play services unavailable: drop the map margins and hide the overlay
            Fragment supportMap = fragmentManager.findFragmentById(R.id.map);

            View mapView = supportMap.getView();

            // The cast assumes the map view sits inside a FrameLayout; clearing the margins lets
            // it fill its parent.
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) mapView.getLayoutParams();
            layout.setMargins(0, 0, 0, 0);

            mapView.setLayoutParams(layout);

            View transparentView = view.findViewById(R.id.transparent_view);
            transparentView.setVisibility(View.GONE);
        }

        // Getting reference to the SupportMapFragment
        SupportMapFragment fragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);

        // Getting Map for the SupportMapFragment
        fragment.getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The map arrives asynchronously. Until then loadStoreMarker does nothing, so a
                // result that arrived earlier is shown here.
                StoreThumbnailMapFragment.this.map = googleMap;
                map.getUiSettings().setZoomControlsEnabled(false);
                if (store != null) {
                    loadStoreMarker();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void loadStoreMarker() {
        if (map != null) {
            // Wraps the single store so it can be given to the clusterer as store containers.
            Stores mStore = new Stores(store);
            LatLng storeLatLng;
            try {
                storeLatLng = new LatLng(Double.parseDouble(store.getLatitude()), Double.parseDouble(store.getLongitude()));
            } catch (NullPointerException | NumberFormatException e) {
                // A missing or non-numeric latitude or longitude makes parseDouble throw,
                // and the camera then falls back to 0,0.
                storeLatLng = new LatLng(0, 0);
            }

            // Removes earlier markers, so a repeated lookup result does not stack markers.
            map.clear();

            // The camera is moved and markers are drawn only when the wrapped store yields at
            // least one container.
            if (mStore.getStoreContainers().size() != 0) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(storeLatLng, ZOOM));
                // A new clusterer is built on each call, tied to the current map.
                clusterer = new com.jalvirix.delhaize.common.location.model.Clusterer<>(getActivity().getBaseContext(), map, getLayoutInflater(getArguments()));
                clusterer.addAll(mStore.getStoreContainers());
                clusterer.update();
            }
        }
    }
}
