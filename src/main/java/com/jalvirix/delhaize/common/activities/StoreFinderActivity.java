/*
 * Hosts a store map and turns picks made on it into a booking or a store-details screen. Choosing
 * a store for pickup records its code and name, shows a loading dialog and sets the user's
 * CLICK_AND_COLLECT service. The booking then starts only when a SetServiceCompleteEvent arrives
 * in onServiceSet. The code and name are saved in the instance state so that step still works if
 * the activity was recreated in between. Results from booking or details screens that return
 * RESULT_CODE_DESTROY_ACTIVITY close this screen too.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.fragments.TransparentSupportMapFragment;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.store.StoreServiceLink;
import com.jalvirix.delhaize.common.network.otto.user.SetServiceCompleteEvent;
import com.squareup.otto.Subscribe;

public class StoreFinderActivity extends BaseDelhaizeActivity implements
        TransparentSupportMapFragment.WindowPopupClickListener {

    private static final String TAG = StoreFinderActivity.class.getSimpleName();
    private static final String STATE_STORE_CODE = "state_store_code";
    private static final String STATE_STORE_NAME = "state_store_name";

    private String mStoreCode;
    private String mStoreName;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Restores the store picked before recreation so a later onServiceSet can still book it.
        if (savedInstanceState != null) {
            mStoreCode = savedInstanceState.getString(STATE_STORE_CODE);
            mStoreName = savedInstanceState.getString(STATE_STORE_NAME);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_STORE_CODE, mStoreCode);
        outState.putString(STATE_STORE_NAME, mStoreName);
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_store_finder;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_CODE_DESTROY_ACTIVITY is passed up and the screen closes, mirroring
        // StoreDetailActivity.
        if (requestCode == REQUEST_CODE_DESTROY_ACTIVITY
                || requestCode == StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS
                || requestCode == StoreDetailActivity.REQUEST_CODE_STORE_DETAILS) {
            if (resultCode == RESULT_CODE_DESTROY_ACTIVITY) {
                setResult(RESULT_CODE_DESTROY_ACTIVITY);
                finish();
            }
        }
    }

    @Override
    public void onPickupStoreSelected(final String storeCode, final String storeName) {
        // Kept in fields because the booking happens later, in onServiceSet, not here.
        mStoreCode = storeCode;
        mStoreName = storeName;

        // The loading dialog stays up until onServiceSet dismisses it.
        displayLoadingDialogFragment(getString(R.string.mobile___text___loadingmessage));

        final UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getApplication()).getModel(UserModel.class);
        userModel.setService("CLICK_AND_COLLECT", true);
    }

    @Override
    public void onDetailStoreSelected(final String storeCode) {
        final Intent detailIntent = new Intent(this, StoreDetailActivity.class);
        // Only the store code is passed, so the details screen gets a null distance and a false
        // favourite flag.
        detailIntent.putExtra("com.jalvirix.delhaize.common.models.store.store_code", storeCode);
        // Started under REQUEST_CODE_STORE_DETAILS, one of the request codes onActivityResult
        // checks.
        startActivityForResult(detailIntent, StoreDetailActivity.REQUEST_CODE_STORE_DETAILS);
    }

    @Override
    public void onGetDirections(final LatLng markerPosition) {

    }

    @Override
    public void onStoreServiceLinkClicked(final StoreServiceLink link) {

    }

    @Subscribe
    public void onServiceSet(final SetServiceCompleteEvent completeEvent) {
        // The loading dialog is dismissed before the null check, so it closes even when no booking
        // follows.
        dismissLoadingDialogFragment();
        // This relies on the store fields from onPickupStoreSelected. If the event arrives without
        // a prior selection, nothing is booked.
        if (mStoreCode == null) {
            return;
        }
        final Intent intent = StoreNavUtils.bookSlot(this, mStoreCode, mStoreName);
        // Uses the same request code as StoreDetailActivity's booking, so a booking that ends with
        // RESULT_CODE_DESTROY_ACTIVITY closes this screen as well.
        startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
    }
}
