/*
 * Shows one store's details from a store code passed in the launching intent. onCreate reads the
 * intent extras first, then hands the code, distance and favourite flag to the address, map and
 * opening-times fragments found in the layout. Those fragments report user actions back through
 * StoreButtonsListener and the nested OpeningTimesClickListener, which open a booking flow, a
 * directions view or a service link. onActivityResult closes the screen when a child returns
 * RESULT_CODE_DESTROY_ACTIVITY.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.fragments.StoreAddressFragment;
import com.jalvirix.delhaize.common.fragments.StoreOpeningTimesFragment;
import com.jalvirix.delhaize.common.fragments.StoreThumbnailMapFragment;
import com.jalvirix.delhaize.common.network.api.model.store.StoreServiceLink;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;

public class StoreDetailActivity extends BaseDelhaizeActivity implements StoreOpeningTimesFragment.StoreButtonsListener {

	/**
	 * Request code used by StoreFinderActivity when it opens this screen, so it can recognise the
	 * result.
	 */
	public static final int REQUEST_CODE_STORE_DETAILS = 10001;

	private String mStoreCode;
	private String mDistance;
	private boolean mIsFavourite = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the initialise calls, which read mStoreCode, mDistance and mIsFavourite
		// set here.
		handleIntent(getIntent());
		initialiseAddressFragment();
		initialiseMapFragment();
		initialiseOpeningTimesFragment();
	}

	private void handleIntent(final Intent intent) {
		mStoreCode = intent.getStringExtra("com.jalvirix.delhaize.common.models.store.store_code");
		mDistance = intent.getStringExtra("com.jalvirix.delhaize.common.models.store.store_distance");
		mIsFavourite = intent.getBooleanExtra("com.jalvirix.delhaize.common.models.store.isfavourite", false);
		// A null or empty store code stops creation with an exception; distance may be null and
		// favourite defaults to false.
		if (TextUtils.isEmpty(mStoreCode)) {
			throw new IllegalArgumentException("Intent must supply extra - String INTENT_EXTRA_KEY_STORE_CODE = \"store_code\"");
		}

		// track store details opened
		TrackingHelper.trackStoreDetailsOpen(BaseDelhaizeApplication.getInstance(), mStoreCode);
	}

	/**
	 * Each fragment lookup returns null when the layout has no such fragment, and that step is
	 * then skipped.
	 */
	private void initialiseAddressFragment() {
		final StoreAddressFragment storeAddressFragment = (StoreAddressFragment) getSupportFragmentManager().findFragmentById(R.id.store_address_fragment);
		if (storeAddressFragment != null) {
			storeAddressFragment.setStoreCode(mStoreCode);
			storeAddressFragment.setDistance(mDistance);
		}
	}

	private void initialiseMapFragment() {
		final StoreThumbnailMapFragment storeMapFragment = (StoreThumbnailMapFragment) getSupportFragmentManager().findFragmentById(R.id.store_map_fragment);
		if (storeMapFragment != null) {
			storeMapFragment.setStoreCode(mStoreCode);
		}
	}

	private void initialiseOpeningTimesFragment() {
		final StoreOpeningTimesFragment openingTimesFragment = (StoreOpeningTimesFragment) getSupportFragmentManager().findFragmentById(R.id.store_opening_times_fragment_container);
		if (openingTimesFragment != null) {
			openingTimesFragment.setStoreCode(mStoreCode);
			openingTimesFragment.setFavouriteStatus(mIsFavourite);
			// Service links clicked in the opening-times fragment are forwarded to
			// onStoreServiceLinkClicked.
			openingTimesFragment.setOpeningTimesClickListener(new StoreDetailActivity.OpeningTimesClickListener() {
				@Override
				public void onLinkClicked(final StoreServiceLink link) {
					onStoreServiceLinkClicked(link);
				}
			});
		}
	}

	@Override
	protected void initialiseUi() {
		super.initialiseUi();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected int getActivityLayoutResource() {
		return R.layout.activity_store_detail;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_CODE_DESTROY_ACTIVITY from booking (REQUEST_CODE_USE_NAV_UTILS) or
		// REQUEST_CODE_DESTROY_ACTIVITY is passed upward and this screen closes. A chain of store
		// screens therefore unwinds back to the first caller.
		if (requestCode == REQUEST_CODE_DESTROY_ACTIVITY
				|| requestCode == StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS) {
			if (resultCode == RESULT_CODE_DESTROY_ACTIVITY){
				setResult(RESULT_CODE_DESTROY_ACTIVITY);
				finish();
			}
		}
	}

	/**
	 * Starts time slot activity to book a slot at the given store
	 */
	private void onPickupSelected(final String storeCode, final String storeName) {

		// Started for a result under REQUEST_CODE_USE_NAV_UTILS so onActivityResult can react to
		// the booking closing with RESULT_CODE_DESTROY_ACTIVITY.
		final Intent intent = StoreNavUtils.bookSlot(this, storeCode, storeName);
		startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
	}

	/**
	 * Opens directions in the Google Maps app
	 */
	private void goToDirections(final String lat, final String lng)
	{
		// Coordinates are joined as the destination address, for example lat "50.85" and lng
		// "4.35" give daddr=50.85,4.35.
		final Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://maps.google.com/maps?f=d&daddr=" + lat + "," + lng));
		// The explicit component targets one maps app, so startActivity throws
		// ActivityNotFoundException when that component is not installed.
		intent.setComponent(new ComponentName("com.google.android.apps.maps","com.google.android.maps.MapsActivity"));
		startActivity(intent);
	}

	private void onStoreServiceLinkClicked(final StoreServiceLink link) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// The link URL is parsed as given, and the system picks the activity that views it.
		intent.setData(Uri.parse(link.getUrl()));
		startActivity(intent);
	}

	@Override
	public void onPickupStoreSelected(final String storeCode, final String storeName) {
		onPickupSelected(storeCode, storeName);
	}

	@Override
	public void onGetDirectionsSelected(final String lat, final String lng) {
		goToDirections(lat, lng);
	}

	/**
	 * Implemented anonymously in initialiseOpeningTimesFragment to receive service-link clicks
	 * from the opening-times fragment.
	 */
	public interface OpeningTimesClickListener {
		void onLinkClicked(final StoreServiceLink link);
	}

}
