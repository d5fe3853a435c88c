/*
 * Shows the user's favourite stores in a StoreListFragment taken from the layout and routes the
 * fragment's callbacks to other store screens. The store query is built before the fragment is
 * configured, because setQuery receives it. Pull-to-refresh is switched off and its callback does
 * nothing. Each screen opened from here is started for a result with the same request code, and
 * the store manager's filter constraint is reset every time the activity resumes.
 */
package com.jalvirix.delhaize.common.activities;

import android.content.Intent;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.fragments.StoreListFragment;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.StoreListRequestQuery;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.store.StoreManager;

public class FavouriteStoresActivity extends BaseDelhaizeActivity implements StoreListFragment.PullToRefreshClickListener {

    /**
     * List type passed to the fragment to select its favourite pick-up features.
     */
    public static final int LIST_TYPE_FAVOURITE_PICK_UP = 2;
    private StoreModel storeModel;
    private StoreManager mStoreManager;
    private StoreListRequestQuery storeListRequestQuery;

    @Override
    protected void initialiseUi() {
        super.initialiseUi();
        storeModel = ((BaseDelhaizeApplication) getApplicationContext()).getModel(StoreModel.class);
        mStoreManager = StoreManager.getInstance();


        initialiseQuery();

        // The fragment must already be in this container. If findFragmentById returns null, the
        // calls below fail with a null reference.
        StoreListFragment favouriteStoresFragment = (StoreListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.myaccount_store_detail_list_fragment_container);
        favouriteStoresFragment.setFeaturesForType(LIST_TYPE_FAVOURITE_PICK_UP);
        favouriteStoresFragment.setQuery(storeListRequestQuery);
        favouriteStoresFragment.disablePullToRefresh();
        favouriteStoresFragment.setStoreListEvents(new StoreListFragment.StoreListEvents() {
            @Override
            public void viewStoreDetails(String storeCode, String distance, boolean isFavourite) {
                // On tablets, viewing details opens the store list with the store code in
                // favourites mode. On phones it opens the detail screen with the distance and the
                // favourite flag.
                if (isTablet) {
                    launchStoreListActivity(storeCode, true);
                } else {
                    launchStoreDetailActivity(storeCode, distance, isFavourite);
                }
            }

            @Override
            public void selectedPickUpStore(Store store) {

                Log.d("Delhaize", "store.getCode() = " + store.getCode());
                Log.d("Delhaize", "store.getDescription() = " + store.getDescription());
                // Builds the slot-booking intent from the store's code and description.
                Intent intent = StoreNavUtils.bookSlot(FavouriteStoresActivity.this, store.getCode(), store.getDescription());
                // All store screens started from here use the same request code,
                // REQUEST_CODE_USE_NAV_UTILS.
                startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
            }

            @Override
            public void onAddNewFavouriteStoreClick() {
                launchStoreListActivity(null, true);
            }
        });
    }

    /**
     * Clears the store manager's filter constraint. It is called from onResume, so the reset
     * happens each time this screen returns to the foreground.
     */
    private void resetStoreList() {
        mStoreManager.resetFilterConstraint();
    }

    private void launchStoreDetailActivity(String storeCode, String distance, boolean isFavourite) {
        Intent intent = new Intent(this, StoreDetailActivity.class);
        intent.putExtra("com.jalvirix.delhaize.common.models.store.store_code", storeCode);
        intent.putExtra("com.jalvirix.delhaize.common.models.store.store_distance", distance);
        intent.putExtra("com.jalvirix.delhaize.common.models.store.isfavourite", isFavourite);
        startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);

    }

    /**
     * storeCode is null when adding a new favourite. The list opens as a store finder, marked as
     * entered from the favourites context and as started by this activity.
     */
    private void launchStoreListActivity(String storeCode, boolean isFavoriteContextEntry) {
        Intent intent = new Intent(this, StoreListActivity.class);
        intent.putExtra("com.jalvirix.delhaize.common.models.store.store_entry_favorite", isFavoriteContextEntry);
        intent.putExtra("com.jalvirix.delhaize.common.models.store.store_code", storeCode);
        intent.putExtra("com.jalvirix.delhaize.INTENT_BOOK_SLOT_STORE_FINDER_TYPE",
                StoreListActivity.LIST_TYPE_STORE_FINDER);
        intent.putExtra("action_source", "source_from_other");
        intent.putExtra("activity_source", FavouriteStoresActivity.class.getSimpleName());
        startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
    }


    /**
     * The query is not limited to collection stores.
     */
    private void initialiseQuery() {
        storeListRequestQuery = new StoreListRequestQuery(storeModel);
        storeListRequestQuery.setOnlyCollection(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetStoreList();
    }
    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_manage_fav_stores;
    }

    /**
     * Left empty, since pull-to-refresh is disabled for this list.
     */
    @Override
    public void pullToRefreshClicked() {

    }
}
