/*
 * Opens the address form. The starters pack the form state, address id, postcode, country,
 * optional region and town, and a force-floor flag into the intent. initialiseUi reads them back
 * and adds an AddressEditFragment to the container, unless the fragment manager already holds one
 * there. The screen view is reported from onCreate.
 */
package com.jalvirix.delhaize.common.hd.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.hd.fragments.AddressEditFragment;
import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;

public class AddressEditActivity extends BaseDelhaizeActivity {

    public static final String POSTCODE_EXTRA = "POSTCODE_EXTRA";
    public static final String REGION_EXTRA = "REGION_EXTRA";
    public static final String TOWN_EXTRA = "TOWN_EXTRA";
    public static final String COUNTRY_EXTRA = "COUNTRY_EXTRA";
    public static final String ADDRESS_ID_EXTRA = "ADDRESS_ID_EXTRA";
    public static final String FLAG_FORCE_ADDING_FLOOR_EXTRA = "FLAG_FORCE_ADDING_FLOOR_EXTRA";


    public static void startActivity(Activity contextActivity, String addressId, String postcode, String country,
            boolean isForceAddingFloorAddress, AddressEditFragment.AddressEditState state){
        // Region and town go in as null, so this path gives the fragment no region or town.
        startActivity(contextActivity, addressId, null, null, postcode, country, isForceAddingFloorAddress, state);
    }

    public static void startActivity(Activity contextActivity, String addressId, Region region, String town, String postcode, String country,
            boolean isForceAddingFloorAddress, AddressEditFragment.AddressEditState state){
        Intent i = new Intent(contextActivity, AddressEditActivity.class);
        // This literal key must match the one read in initialiseUi; the state travels as a
        // Serializable and the region as a Parcelable.
        i.putExtra("ADDRESS_EDIT_STATE", state);
        i.putExtra(POSTCODE_EXTRA, postcode);
        i.putExtra(REGION_EXTRA, region);
        i.putExtra(TOWN_EXTRA, town);
        i.putExtra(COUNTRY_EXTRA, country);
        i.putExtra(ADDRESS_ID_EXTRA, addressId);
        i.putExtra(FLAG_FORCE_ADDING_FLOOR_EXTRA, isForceAddingFloorAddress);
        contextActivity.startActivity(i);
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_address_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every onCreate, so a recreated screen, for example after rotation, is reported
        // again.
        trackScreen();
    }

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        AddressEditFragment fragment = findAddressEditFragment();
        // After recreation the fragment manager restores the fragment in the container, so adding
        // another here would stack a duplicate.
        if(fragment == null){
            Bundle extras = getIntent().getExtras();
            AddressEditFragment.AddressEditState addressEditState =
                    (AddressEditFragment.AddressEditState) extras.getSerializable("ADDRESS_EDIT_STATE");

            // A missing state falls back to editing an existing address.
            if(addressEditState == null) {
                addressEditState = AddressEditFragment.AddressEditState.EDIT_ADDRESS;
            }

            String addressId = extras.getString(ADDRESS_ID_EXTRA);
            String postcode = extras.getString(POSTCODE_EXTRA);
            String country = extras.getString(COUNTRY_EXTRA);
            String town = extras.getString(TOWN_EXTRA);
            // Extras that are absent come back as null strings, a null region and false for the
            // floor flag.
            boolean forceAddingFloor = extras.getBoolean(FLAG_FORCE_ADDING_FLOOR_EXTRA);
            Region region = extras.getParcelable(REGION_EXTRA);
            Fragment addressEditFragment = AddressEditFragment.newInstance(addressEditState, addressId, region, town, postcode, country, forceAddingFloor);
            // This container id is the one findAddressEditFragment looks up; the two must stay
            // equal for the restore check above to work.
            addFragmentToContainer(R.id.postcode_delivery_address_fragment, addressEditFragment);
        }
    }

    /**
     * Whatever fragment sits in the container is cast to AddressEditFragment.
     */
    private AddressEditFragment findAddressEditFragment(){
        return (AddressEditFragment) getSupportFragmentManager().findFragmentById(R.id.postcode_delivery_address_fragment);
    }

    private void trackScreen(){
        // Reports this form under its own screen label, with no extra data.
        TrackingHelper.trackDeliverySuperHelper(this, "home delivery address form", null);
    }
}
