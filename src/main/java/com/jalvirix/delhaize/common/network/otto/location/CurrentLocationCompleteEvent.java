package com.jalvirix.delhaize.common.network.otto.location;

import android.location.Location;

/**
 *
 * otto event to bus the completion of the retrieval of the current location
 *
 */
public class CurrentLocationCompleteEvent {

    private final Location location;

    /**
     * Stored unchecked, so getLocation returns null if null was supplied.
     */
    public CurrentLocationCompleteEvent(final Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

}
