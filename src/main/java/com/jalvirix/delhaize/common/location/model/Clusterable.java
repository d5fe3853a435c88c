/*
 * Contract for map items that expose a position readable and settable as a LatLng.
 */
package com.jalvirix.delhaize.common.location.model;

import com.google.android.gms.maps.model.LatLng;

public interface Clusterable {
    void setPosition(LatLng position);

    LatLng getPosition();
}
