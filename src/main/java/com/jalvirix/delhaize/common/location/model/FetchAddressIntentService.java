/*
 * Geocodes in the background. The static starters queue an intent carrying a ResultReceiver and
 * either a Location for reverse lookup or a search string for forward lookup. onHandleIntent runs
 * on the service's worker thread and asks Geocoder for at most one result. It sends the first
 * Address under RESULT_DATA_KEY with a result code that names the lookup kind, or a failure
 * message. initialise resets the shared fields before each intent, because queued intents are
 * handled one at a time by the same instance.
 */
package com.jalvirix.delhaize.common.location.model;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.developer.DeveloperConstants;
import com.jalvirix.delhaize.common.utils.Utils;

import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Both lookup kinds use EXTRA_DATA_LOCATION, holding a Parcelable Location for
     * GEO_FROM_LOCATION and a String for GEO_FROM_SEARCH.
     */
    private static final String GEO_FROM_LOCATION = "GEO_FROM_LOCATION",
            GEO_FROM_SEARCH = "GEO_FROM_SEARCH",
            EXTRA_DATA_RECEIVER = "com.jalvirix.delhaize.common.location.model.RECEIVER",
            EXTRA_DATA_LOCATION = "com.jalvirix.delhaize.common.location.model.LOCATION_DATA_EXTRA",
            RESULT_DATA_KEY = "com.jalvirix.delhaize.common.location.model.RESULT_DATA_KEY";

    private String TAG = "FetchAddressService";

    /**
     * Per-request state: set by initialise, filled by a handler and read by retrieveAddress.
     */
    private List<Address> addresses;
    private Geocoder geocoder;

    /**
     * Null when the intent carried no receiver, in which case every failure is dropped without a
     * reply.
     */
    protected ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    public static void startGeoFromLocation(Context context, ResultReceiver resultReceiver, Location location) {
        Intent intent = new Intent(context, FetchAddressIntentService.class);
        intent.setAction(FetchAddressIntentService.GEO_FROM_LOCATION);
        intent.putExtra(FetchAddressIntentService.EXTRA_DATA_RECEIVER, resultReceiver);
        intent.putExtra(FetchAddressIntentService.EXTRA_DATA_LOCATION, location);
        context.startService(intent);
    }

    public static void startGeoFromSearch(Context context, ResultReceiver resultReceiver, String location) {
        Intent intent = new Intent(context, FetchAddressIntentService.class);
        intent.setAction(FetchAddressIntentService.GEO_FROM_SEARCH);
        intent.putExtra(FetchAddressIntentService.EXTRA_DATA_RECEIVER, resultReceiver);
        intent.putExtra(FetchAddressIntentService.EXTRA_DATA_LOCATION, location);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            initialise(intent);

            // deliverFailureToReceiver returns at once when the receiver is null, so a request
            // without a receiver gets no reply at all.
            if (mReceiver == null)
                deliverFailureToReceiver(getString(R.string.address___map___error___no_service));
            else {
                switch (intent.getAction()) {
                    case GEO_FROM_LOCATION:
                        Location location = intent.getParcelableExtra(EXTRA_DATA_LOCATION);
                        if (location != null)
                            handleGeoFromLocation(location);
                        else
                            deliverFailureToReceiver(getString(R.string.address___map___error___no_address_found));
                        break;
                    case GEO_FROM_SEARCH:
                        String searchData = intent.getStringExtra(EXTRA_DATA_LOCATION);
                        // A null or empty search string is reported as no address found rather
                        // than as a service error.
                        if (!Utils.isEmpty(searchData))
                            handleGeoFromSearch(searchData);
                        else
                            deliverFailureToReceiver(getString(R.string.address___map___error___no_address_found));
                        break;
                    default:
                        deliverFailureToReceiver(getString(R.string.address___map___error___no_service));
                        break;
                }
            }
        }
    }

    private void initialise(Intent intent) {
        geocoder = new Geocoder(this, Locale.getDefault());
        mReceiver = intent.getParcelableExtra(FetchAddressIntentService.EXTRA_DATA_RECEIVER);
        addresses = null;
    }

    /**
     * Geocoder errors, such as an IOException when the lookup backend is unreachable, are reported
     * as no service, which keeps them apart from an empty result.
     */
    public void handleGeoFromLocation(Location location) {
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception ex) {
            deliverFailureToReceiver(getString(R.string.address___map___error___no_service));
            ex.printStackTrace();
            return;
        }

        retrieveAddress(DeveloperConstants.SUCCESS_RESULT_LOCATION);
    }

    private void handleGeoFromSearch(String search) {
        try {
            addresses = geocoder.getFromLocationName(search, 1);
        } catch (Exception ex) {
            deliverFailureToReceiver(getString(R.string.address___map___error___no_service));
            ex.printStackTrace();
            return;
        }
        retrieveAddress(DeveloperConstants.SUCCESS_RESULT_SEARCH);
    }

    /**
     * A null or empty result list means no address found; otherwise only the first address is
     * sent, and resultType tells the receiver which lookup produced it.
     */
    private void retrieveAddress(int resultType) {
        if (addresses == null || addresses.size() == 0)
            deliverFailureToReceiver(getString(R.string.address___map___error___no_address_found));
        else {
            Address address = addresses.get(0);
            deliverSuccessToReceiver(resultType, address);
        }
    }

    private void deliverSuccessToReceiver(int resultType, Address address) {
        Bundle bundle = new Bundle();
        // A receiver should read this key as an Address only for a success result code, because
        // failures store a String under the same key.
        bundle.putParcelable(RESULT_DATA_KEY, address);
        mReceiver.send(resultType, bundle);
    }

    /**
     * Failures always use FAILURE_RESULT and put the message under the same key that success uses
     * for the Address.
     */
    private void deliverFailureToReceiver(String message) {
        if (mReceiver == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, message);
        mReceiver.send(DeveloperConstants.FAILURE_RESULT, bundle);
    }
}
