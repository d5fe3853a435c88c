/*
 * Shows a searchable store list, plus a map on tablets, and routes the user from a chosen store to
 * store details, directions, a service web link or slot booking. onCreate gets the shared
 * StoreModel from the application, wraps it in one StoreListRequestQuery and hands that same query
 * object to both the search and list fragments. Fragment callbacks come back through anonymous
 * event objects and the map popup listener, and both pickup paths end in setServiceAndBookSlot,
 * which records the store before opening booking. Results from child screens decide in
 * onActivityResult whether this screen finishes and what it reports to its caller.
 */
package com.jalvirix.delhaize.common.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.fragments.StoreListFragment;
import com.jalvirix.delhaize.common.fragments.StoreSearchFragment;
import com.jalvirix.delhaize.common.fragments.TransparentSupportMapFragment;
import com.jalvirix.delhaize.common.fragments.dialogs.StoreFilterDialogFragment;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.StoreListRequestQuery;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.api.model.store.StoreServiceLink;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.ViewUtils;

/**
 * This class contains the activity logic for the Store List.
 */
public class StoreListActivity extends NotificationBarActivity implements StoreListFragment.PullToRefreshClickListener,
        TransparentSupportMapFragment.WindowPopupClickListener,
        StoreFilterDialogFragment.OnStoreFilterListener {

    /**
     * Boolean intent extra; when true, onCreate marks the store list page as opened in
     * DelhaizePreferences.
     */
    public static final String LAUNCH_ANONYMOUS_JOURNEY = "anonymous_journey";
    public static final String EXTRA_CHECK_STORE_SELECTED = "check_store_selected";
    /**
     * Request code for StoreFinderActivity; onActivityResult finishes this screen when it returns
     * RESULT_CODE_DESTROY_ACTIVITY.
     */
    public static final int REQUEST_CODE_STORE_FINDER = 10002;

    /**
     * Values of the list-type extra read in initialiseUi; 0 is also what a missing extra yields,
     * so a launch without it behaves as the book-slot variant.
     */
    public static final int LIST_TYPE_BOOK_SLOT = 0;
    public static final int LIST_TYPE_STORE_FINDER = 1;

    // Logging
    private static final String TAG = StoreListActivity.class.getSimpleName();

    /*
     * MODEL OBJECTS
     */
    private StoreModel mStoreModel;
    /**
     * Created in initialiseQuery and passed by reference to both the search and list fragments, so
     * both hold the same query object.
     */
    private StoreListRequestQuery mStoreListRequestQuery;

    /*
     * INSTANCE VARIABLES
     */
    public boolean mIsLaunchFromAnonymousJourney;
    /**
     * Set from the intent in initialiseUi; when true, initialiseQuery turns off the
     * only-collection setting on the query.
     */
    private boolean mIsFavouriteStoresContextEntry;
    /**
     * One of the LIST_TYPE_ constants; stays 0 (book slot) when the intent carries no extras.
     */
    private int mActivityListType;
    /**
     * Starts as the store code from the intent, which the tablet map is asked to show; replaced by
     * the picked store in setServiceAndBookSlot before booking.
     */
    private String mStoreCode;
    /**
     * Only assigned when a pickup store is chosen; goToBookSlot reads it together with mStoreCode.
     */
    private String mStoreName;

    /**
     * When called this method launch the store list activity.
     * @param activity The activity that launches it.
     * @param isLaunchFromAnonymousJourney True if the user launched the activity from the anonymous journey.
     */
    public static void startActivity(final Activity activity, final boolean isLaunchFromAnonymousJourney) {
        final Intent intent = new Intent(activity, StoreListActivity.class);
        intent.putExtra(LAUNCH_ANONYMOUS_JOURNEY, isLaunchFromAnonymousJourney);
        // REORDER_TO_FRONT brings an existing instance of this screen to the top instead of
        // creating another, and that instance then receives onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    /*
     * LIFE CYCLE
     */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BaseDelhaizeApplication delhaizeApplication = (BaseDelhaizeApplication) getApplicationContext();
        // The model must be fetched before initialiseQuery, which wraps it in the query.
        this.mStoreModel = (StoreModel) delhaizeApplication.getModel(StoreModel.class);

        if (getIntent() != null) {
            this.mIsLaunchFromAnonymousJourney = getIntent().getBooleanExtra(LAUNCH_ANONYMOUS_JOURNEY, false);

            if (this.mIsLaunchFromAnonymousJourney) {
                DelhaizePreferences.setStoreListPageOpened(this, true);
            }
        }
        // initialiseQuery reads mIsFavouriteStoresContextEntry and the fragment setup reads
        // mActivityListType and mStoreCode, which only initialiseUi assigns, so these calls rely
        // on the extras being parsed first; initialiseFragments must follow initialiseQuery
        // because it hands the query to the fragments.
        initialiseQuery();
        initialiseFragments();
        initialiseModels();
        // The loading view starts visible; only the LoadingListener given to the fragments hides
        // it again.
        doAddLoadingView();
        // The tracking flag is true only for the book-slot list type.
        TrackingHelper.trackStoreFinderPage(BaseDelhaizeApplication.getInstance(), mActivityListType == LIST_TYPE_BOOK_SLOT);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewUtils.setKeyboardOverlayed(this);
    }

    /*
     * METHOD TO INITIALISE THE QUERY OBJECT
     */

    /**
     * Initialise the query object.
     */
    private void initialiseQuery() {
        this.mStoreListRequestQuery = new StoreListRequestQuery(this.mStoreModel);
        // Without the favourite-store entry flag the query keeps whatever only-collection setting
        // StoreListRequestQuery starts with.
        if (this.mIsFavouriteStoresContextEntry) {
            this.mStoreListRequestQuery.setOnlyCollection(false);
        }
    }

    /*
     * METHOD TO INITIALISE THE MODELS
     */

    /**
     * Initialise the models.
     */
    private void initialiseModels() {
        // Called for its effect on the shared model; the returned value is not kept.
        this.mStoreModel.getFavouriteStores();
    }

    /*
     * PROTECTED HELPERS
     */

    @Override
    protected void initialiseUi() {

        super.initialiseUi();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mIsFavouriteStoresContextEntry = bundle.getBoolean(
                    "com.jalvirix.delhaize.common.models.store.store_entry_favorite", false);
            // getInt yields 0 (LIST_TYPE_BOOK_SLOT) when the key is absent; any other value, e.g.
            // 1, selects the store-finder tag.
            mActivityListType = bundle.getInt("com.jalvirix.delhaize.INTENT_BOOK_SLOT_STORE_FINDER_TYPE");
            if (mActivityListType == LIST_TYPE_BOOK_SLOT) {
                setActivityTypeTag("activity_type_book_slot");
            } else {
                setActivityTypeTag("activity_type_store_finder");
            }
            mStoreCode = bundle.getString("com.jalvirix.delhaize.common.models.store.store_code");
        }
        Log.d(TAG, "Activity type is: " + mActivityListType);
    }

    /**
     * Initialise the store list fragment.
     */
    private void initialiseFragments() {

        // The map fragment is only looked up and configured on tablets; on phones a tapped store
        // opens a separate detail screen instead.
        if (isTablet) {
            initStoreListMapFrag();
        }
        initStoreSearchFrag();
        initStoreListFrag();
    }

    private void initStoreListMapFrag() {
        final TransparentSupportMapFragment transparentSupportMapFragment = findTransparentSupportMapFragment();
        // Without a store code from the intent, no store is passed to the map to show.
        if (mStoreCode != null) {
            transparentSupportMapFragment.setStoreToShow(mStoreCode);
        }
        transparentSupportMapFragment.setType(mActivityListType);
    }

    private TransparentSupportMapFragment findTransparentSupportMapFragment() {
        return (TransparentSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.store_list_map_fragment);
    }

    private StoreSearchFragment findStoreSearchFragment() {
        return (StoreSearchFragment) getSupportFragmentManager().findFragmentById(R.id.store_search_fragment_container);
    }

    private StoreListFragment findStoreListFragment() {
        return (StoreListFragment) getSupportFragmentManager().findFragmentById(R.id.store_detail_list_fragment_container);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        StoreSearchFragment storeSearchFragment = findStoreSearchFragment();
        // An instance reordered to the front only refreshes its search view here; the state set up
        // in onCreate is kept.
        storeSearchFragment.updateSearchView();

    }

    private void initStoreSearchFrag() {
        StoreSearchFragment storeSearchFragment = findStoreSearchFragment();
        storeSearchFragment.setType(mActivityListType);
        storeSearchFragment.setFeaturesForQuery(mStoreListRequestQuery);
        storeSearchFragment.setOnLoadingListener(getLoadingListener());
        storeSearchFragment.setStoreSearchEvents(new StoreSearchFragment.StoreSearchEvents() {
            @Override
            public void displayStoreFinder() {
                // Prepare the display store finder intent
                final Intent storeFinderIntent;
                storeFinderIntent = new Intent(StoreListActivity.this, StoreFinderActivity.class);
                // Book-slot lists ask the finder for the clustered map; store-finder lists launch
                // it with no extra.
                if (isFromBookSlot()) {
                    storeFinderIntent.putExtra("com.jalvirix.delhaize.common.models.store.MESSAGE_IS_CLUSTERED_MAP", true);
                }
                startActivityForResult(storeFinderIntent, REQUEST_CODE_STORE_FINDER);
            }
        });
    }

    protected boolean isFromBookSlot() {
        return mActivityListType == LIST_TYPE_BOOK_SLOT;
    }

    /**
     * When called this method initialise the state of the store list fragment.
     */
    private void initStoreListFrag() {
        StoreListFragment storeListFragment = findStoreListFragment();
        storeListFragment.setFeaturesForType(mActivityListType);
        storeListFragment.setQuery(mStoreListRequestQuery);
        storeListFragment.setOnLoadingListener(getLoadingListener());
        storeListFragment.setStoreListEvents(new StoreListFragment.StoreListEvents() {

            @Override
            public void viewStoreDetails(String storeCode, String distance, boolean isFavourite) {
                // Tablets show the tapped store on the side map; phones open the detail screen,
                // forwarding the distance and favourite flag.
                if (isTablet) {
                    TransparentSupportMapFragment transparentSupportMapFragment = findTransparentSupportMapFragment();
                    transparentSupportMapFragment.showStoreOnMap(storeCode);
                } else {
                    launchStoreDetailActivity(storeCode, distance, isFavourite);
                }
            }

            @Override
            public void onAddNewFavouriteStoreClick() {
            }

            @Override
            public void selectedPickUpStore(Store savedStoreByUser) {
                // Picking a pickup store from the list takes the same path as picking it from the
                // map popup.
                setServiceAndBookSlot(savedStoreByUser.getCode(), savedStoreByUser.getDescription());
            }
        });
    }

    private void launchStoreDetailActivity(String storeCode, String distance, boolean isFavourite) {
        final Intent storeDetailIntent = new Intent(this, StoreDetailActivity.class);
        if (getIntent() != null) {
            // Copying the incoming extras first gives the detail screen the same list type and
            // journey flags, and the three puts below then overwrite same-named keys, such as the
            // store code this screen was opened with.
            storeDetailIntent.putExtras(getIntent().getExtras());
        }
        storeDetailIntent.putExtra("com.jalvirix.delhaize.common.models.store.store_code", storeCode);
        storeDetailIntent.putExtra("com.jalvirix.delhaize.common.models.store.store_distance", distance);
        storeDetailIntent.putExtra("com.jalvirix.delhaize.common.models.store.isfavourite", isFavourite);
        startActivityForResult(storeDetailIntent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
    }

    /**
     * Return an instance of the LoadingListener.
     *
     * @return The LoadingListener.
     */
    private LoadingListener getLoadingListener() {
        // Each call creates a new wrapper around the same two helpers, through which the fragments
        // toggle the activity's loading view.
        return new LoadingListener() {
            @Override
            public void hideLoadingView() {
                doHideLoadingView();
            }

            @Override
            public void addLoadingView() {
                doAddLoadingView();
            }
        };
    }

    private void doAddLoadingView() {
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        // Showing the loading view also hides any error message, so the two are not visible
        // together.
        hideErrorView();
    }

    private void doHideLoadingView() {
        final View loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected int getActivityLayoutResource() {
        return R.layout.activity_store_list;
    }


    // -------------------------
    // Fragment Callbacks
    // -------------------------

    @Override
    public void onStoreFilterPerform(boolean[] isFilter) {
        final StoreSearchFragment storeSearchFragment =
                (StoreSearchFragment)
                        getSupportFragmentManager()
                                .findFragmentById(R.id.store_search_fragment_container);
        // If no search fragment is found, the filter choice is dropped.
        if (storeSearchFragment != null) {
            storeSearchFragment.performFilter(isFilter);
        }
    }

    /**
     * Implemented by getLoadingListener and handed to both fragments so they can show or hide the
     * activity's loading view.
     */
    public interface LoadingListener {
        void hideLoadingView();

        void addLoadingView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The finder's destroy result closes this screen without setting a result of its own. The
        // three checks are independent, so one result can match more than one; a cancelled finder,
        // for example, is also handled by the RESULT_CANCELED branch.
        if (requestCode == REQUEST_CODE_STORE_FINDER && resultCode == RESULT_CODE_DESTROY_ACTIVITY) {
            finish();
        }
        // A result code of RESULT_CANCELED from any request ends this screen and
        // reports RESULT_CODE_DESTROY_ACTIVITY to its caller.
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CODE_DESTROY_ACTIVITY);
            finish();
        }
        // For request codes REQUEST_CODE_DESTROY_ACTIVITY and 99, RESULT_CODE_DESTROY_ACTIVITY or
        // RESULT_CODE_DESTROY_PARENT_ACTIVITY is passed on unchanged to this activity's caller.
        if (requestCode == REQUEST_CODE_DESTROY_ACTIVITY || requestCode == 99) {
            if (resultCode == RESULT_CODE_DESTROY_ACTIVITY) {
                setResult(RESULT_CODE_DESTROY_ACTIVITY);
                finish();
            } else if (resultCode == RESULT_CODE_DESTROY_PARENT_ACTIVITY) {
                setResult(RESULT_CODE_DESTROY_PARENT_ACTIVITY);
                finish();
            }
        }
    }

    private void hideErrorView() {
        TextView tw = (TextView) findViewById(R.id.error_message);
        // The error view may be absent from the layout, in which case nothing is hidden.
        if (tw != null) {
            tw.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPickupStoreSelected(String storeId, String storeName) {
        // Pickup chosen from the map popup; it shares the book-slot path with the list's own
        // pickup selection.
        setServiceAndBookSlot(storeId, storeName);
    }

    @Override
    public void onDetailStoreSelected(String storeId) {
    }

    @Override
    public void onGetDirections(LatLng markerPosition) {
        goToDirections(markerPosition);
    }

    @Override
    public void onStoreServiceLinkClicked(StoreServiceLink storeServiceLink) {
        goToStoreServiceLink(storeServiceLink);
    }

    @Override
    public void pullToRefreshClicked() {
    }

    /**
     * Set the selected pick up store id and name then redirect user to book slot.
     *
     * @param storeId   The selected pick up store id.
     * @param storeName The selected pick up store name.
     */
    private void setServiceAndBookSlot(String storeId, String storeName) {
        // The fields must be set before goToBookSlot, which reads them instead of taking
        // parameters; the shared model receives the same id and name.
        mStoreCode = storeId;
        mStoreName = storeName;
        mStoreModel.setSelectedPickUpStoreName(storeName);
        mStoreModel.setSelectedPickUpStoreId(storeId);
        goToBookSlot();
    }


    private void goToStoreServiceLink(StoreServiceLink storeServiceLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The link's URL is opened with a generic view intent, so any installed app that handles
        // it can show it.
        intent.setData(Uri.parse(storeServiceLink.getUrl()));
        startActivity(intent);
    }

    private void goToDirections(LatLng markerPosition) {
        Log.d(TAG, "onGetDirections");
        // Builds a directions URL whose daddr parameter is the marker's latitude and longitude; a
        // marker at 50.85, 4.35 gives daddr=50.85,4.35.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?f=d&daddr="
                        + markerPosition.latitude + "," + markerPosition.longitude));
        // The explicit component sends the intent straight to the Maps app's activity rather than
        // letting the system pick a handler.
        intent.setComponent(new ComponentName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity"));
        startActivity(intent);
    }

    private void goToBookSlot() {
        // StoreNavUtils builds the booking intent from the chosen store and this screen's own
        // launch intent.
        Intent intent = StoreNavUtils.bookSlot(this, mStoreCode, mStoreName, getIntent());
        // CLEAR_TOP closes any screens above an existing instance of the target activity in the
        // task instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
    }

}
