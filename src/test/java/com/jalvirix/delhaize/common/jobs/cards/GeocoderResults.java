/*
 * Replaces Geocoder under Robolectric so that every address lookup returns whatever the test has
 * put in the shared found list, which starts empty. Both lookup methods ignore their arguments,
 * maxResults included, and hand back a new list each time, so a caller that changes the result
 * leaves found as it was.
 */
package com.jalvirix.delhaize.common.jobs.cards;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A Geocoder that answers every lookup with the address the test gives (none by default). */
@Implements(Geocoder.class)
public class GeocoderResults {

    /**
     * Static, so one list serves every Geocoder instance, and entries stay until a test removes
     * them.
     */
    static final List<Address> found = new ArrayList<>();

    /**
     * The country code is always set to BE, whatever the other parts are.
     */
    static Address address(String street, String number, String postcode, String town, double lat, double lng) {
        Address a = new Address(Locale.getDefault());
        a.setThoroughfare(street);
        a.setSubThoroughfare(number);
        a.setPostalCode(postcode);
        a.setLocality(town);
        a.setCountryCode("BE");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /**
     * With this shadow, Geocoder.isPresent() always answers true.
     */
    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(found);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return new ArrayList<>(found);
    }
}
