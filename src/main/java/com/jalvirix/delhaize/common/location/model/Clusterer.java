/*
 * Holds map items and, on update, adds one marker per item, with the store description as title,
 * its address as snippet and the store object as marker data.
 */
package com.jalvirix.delhaize.common.location.model;

import android.content.Context;
import android.view.LayoutInflater;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MarkerOptions;
import com.jalvirix.delhaize.common.network.api.model.store.StoreContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects {@link Clusterable} store items and adds a marker for each of them
 * to the specified {@link GoogleMap} object.
 *
 * @param <T> a {@link Clusterable} implementation that marks the items to show
 */
public class Clusterer<T extends Clusterable> {
    /**
     * addAll replaces this reference instead of appending, so earlier add calls are dropped and
     * later ones change the caller's list.
     */
    private List<T> markers = new ArrayList<T>();
    private final GoogleMap googleMap;
    private final LayoutInflater inflater;

    public Clusterer(Context inContext, GoogleMap inGoogleMap, LayoutInflater inInflater) {
        this.googleMap = inGoogleMap;
        this.inflater = inInflater;
    }

    public void add(T marker) {
        this.markers.add(marker);
    }

    public void addAll(List<T> items) {
        markers = items;
    }

    public void update() {
        MarkerOptions options = new MarkerOptions();

        // Each item is cast to StoreContainer, so any other Clusterable type throws
        // ClassCastException; one MarkerOptions object is overwritten per item, and markers from
        // earlier update calls are not removed.
        for (T m : markers) {
            options.position(((StoreContainer) m).getPosition());
            options.title(((StoreContainer) m).getStore().getDescription());
            // Address lines 'Main St 1' and 'Box 2', postal code '1000' and town 'Town' give the
            // snippet 'Main St 1 Box 2, 1000 Town'.
            options.snippet(((StoreContainer) m).getStore().getAddress().getLine1() + " " + ((StoreContainer) m).getStore().getAddress().getLine2() + ", " + ((StoreContainer) m).getStore().getAddress().getPostalCode() + " " + ((StoreContainer) m).getStore().getAddress().getTown());
            options.data(((StoreContainer) m).getStore());
            if (((StoreContainer) m).getStore().isAllowCollection()) {

            }
            googleMap.addMarker(options);
        }

    }
}
