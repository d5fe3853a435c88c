package com.jalvirix.delhaize.common.network.api.model.store;

import com.google.android.gms.maps.model.LatLng;
import com.jalvirix.delhaize.common.location.model.Clusterable;

/**
 * A store placed on the map: the store with the position its coordinates give.
 */
public class StoreContainer implements Clusterable {

    private final Store store;

    private LatLng position;

    /**
     * The position is read from the store's latitude and longitude. It stays null when the store
     * is null or a coordinate is missing or not a number, and such stores get no marker.
     */
    public StoreContainer(Store store) {
        this.store = store;
        if (store != null && store.getLatitude() != null && store.getLongitude() != null) {
            try {
                position = new LatLng(Double.parseDouble(store.getLatitude()),
                        Double.parseDouble(store.getLongitude()));
            } catch (NumberFormatException e) {
                position = null;
            }
        }
    }

    public Store getStore() {
        return store;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public void setPosition(LatLng position) {
        this.position = position;
    }
}
