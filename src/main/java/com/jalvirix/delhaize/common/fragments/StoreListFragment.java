/*
 * Shows a list of stores (with favourites) for the host activity, with pull-to-refresh, favourite
 * add/remove and click callbacks. The host must call setQuery, setStoreListEvents and
 * setOnLoadingListener, and then setFeaturesForType after the view exists and before onResume.
 * onResume starts the data chain through the models. For a logged-in user, user details lead to
 * favourites, then to sorting, and then to a store-list request. A logged-out user gets a
 * store-list request directly. Store-list results arrive as Otto events, are stored here and in
 * StoreManager, and are shown through StoreListAdapter. Store-request errors stop the refresh
 * spinner and show the no-results message.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;
import com.jalvirix.delhaize.common.adapters.StoreListAdapter;
import com.jalvirix.delhaize.common.event.ProviderLocationChangedEvent;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.navtree.otto.events.CompletedStoresUpdateOnDisk;
import com.jalvirix.delhaize.common.network.StoreListRequestQuery;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.api.model.store.StoreList;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.otto.location.CurrentLocationCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.stores.FavouriteStoresRetrievedEvent;
import com.jalvirix.delhaize.common.network.otto.stores.GetStoresCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.stores.UpdateStoresCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.permission.PermissionCallback;
import com.jalvirix.delhaize.common.store.NotifyStoreListChangeEvent;
import com.jalvirix.delhaize.common.store.StoreManager;
import com.jalvirix.delhaize.common.tracking.ShopSearchInfo;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.views.FavoriteHeaderView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class StoreListFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener,
        CommonNetworkErrorEventsListener, FavoriteHeaderView.FavouriteHeaderActionListener {

    private static final String TAG = StoreListFragment.class.getSimpleName();

    /**
     * Bundle keys for the pull-to-refresh state written in onSaveInstanceState and read back in
     * managePullToRefresh.
     */
    private static final String IS_PULL_TO_REFRESH_DISABLED = "is_pull_to_refresh_disabled";
    private static final String IS_PULL_TO_REFRESH_REFRESHING = "is_pull_to_refresh_refreshing";

    private StoreListRequestQuery storeListRequestQuery;
    private ListView listView;
    private UserModel userModel;
    private StoreModel storeModel;

    private StoreListAdapter adapter;
    /**
     * List type constant from StoreListAdapter. LIST_TYPE_FAVOURITE_PICK_UP adds the favourites
     * header, and LIST_TYPE_BOOK_A_SLOT changes the tracking label.
     */
    private int fromSource;
    /**
     * Current list; replaced by updateStoreList and by notifyStoreListChangeEvent.
     */
    private StoreList storeList;
    /**
     * Favourites passed to the adapter. They are refilled from StoreModel's cache or rebuilt from
     * a FavouriteStoresRetrievedEvent.
     */
    private List<Store> favouriteStores;
    private StoreListEvents storeListEvents;

    private StoreManager storeManager;

    private StoreListActivity.LoadingListener loadingListener;
    private SwipeRefreshLayout pullToRefreshLayout;

    private PullToRefreshClickListener pullToRefreshListener;
    private boolean isPullToRefreshDisabled = false;
    private boolean isPullToRefreshRefreshing = false;
    private StoreListAdapter.SelectStoreClickListener selectStoreClickListener;
    //Set once the location permission is granted, so that the current location is requested on resume
    private boolean shouldGetCurrentLocation;

    //When clicking on a store, disable clicking again until onResume is called.
    private boolean disableMultipleClickOnListView = false;
    /**
     * Search terms of the latest NotifyStoreListChangeEvent, reused when tracking clicks on
     * results.
     */
    private String lastSearchTerms;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails fast at attach time if the host cannot receive pull-to-refresh callbacks,
            // which startPullToRefreshRequest calls unconditionally.
            pullToRefreshListener = (PullToRefreshClickListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(
                    activity.toString() + " must implement PullToRefreshClickListener");
        }
    }

    /**
     * Uses listView, so it must run after onCreateView. It must also run before onResume, which
     * calls adapter.notifyDataSetChanged. The header is added before the adapter is set.
     */
    public void setFeaturesForType(int type) {

        fromSource = type;
        addHeaderListForFavoriteSection();
        setAdapter();
    }

    private void setAdapter() {
        // A fresh adapter is built on each call. selectStoreClickListener is non-null only if
        // onCreateView already ran initListener.
        adapter = new StoreListAdapter(getActivity());
        adapter.setStores(storeList, favouriteStores, fromSource, storeListRequestQuery);
        adapter.setSelectStoreClickListener(selectStoreClickListener);
        setListAdapter(adapter);
    }

    private void initialiseModels() {
        userModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(
                UserModel.class);
        storeModel = ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(
                StoreModel.class);
        storeManager = StoreManager.getInstance();
        // Logged-in users without details first request them; favourites then follow through
        // userDetailsComplete.
        User userDetails = userModel.getRetrievedUser();
        if (userModel.isLoggedIn()) {
            if (userDetails == null) {
                // User's details haven't been retrieved for some reason
                userModel.requestUserDetails();
            } else {
                // getFavouriteStores works asynchronously. The list read next is whatever
                // StoreModel already holds, and the fresh result arrives in
                // onFavouriteStoresRetrieved, which then requests the store list.
                storeModel.getFavouriteStores();
                favouriteStores = storeModel.getRetrievedFavouriteStoresAsList();
            }
        } else {
            // favourite stores is empty
            storeModel.getStoreList(storeListRequestQuery, false, false, false);
        }
    }

    @Override
    public void displayErrorView(int errorMessageResourceId) {
        // Relies on getView() being non-null, so it only works while the fragment's view exists.
        TextView errorMessage = (TextView) getView().findViewById(R.id.error_message);
        errorMessage.setText(errorMessageResourceId);
        errorMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(TAG, "StoreDetailListFragment type: " + fromSource);

        // Setup view
        View view = inflater.inflate(R.layout.fragment_store_detail_list, container, false);
        pullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        pullToRefreshLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(android.R.id.list);
        // Restores the spinner state, so pullToRefreshLayout must be assigned first.
        managePullToRefresh(savedInstanceState);
        ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getFontManager()
                .setFont(view);
        initListener();
        // Disable fast scrolling on older devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            listView.setFastScrollEnabled(false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A grant only sets a flag; the location itself is requested in the next onResume.
        requestLocationPermission();
    }

    private void addHeaderListForFavoriteSection() {
        if (fromSource == StoreListAdapter.LIST_TYPE_FAVOURITE_PICK_UP) {
            FavoriteHeaderView mHeaderView = new FavoriteHeaderView(getActivity());
            mHeaderView.setFavoriteHeaderActionListener(this);
            listView.addHeaderView(mHeaderView);
        }
    }

    private void updateStoreList(StoreList storeList) {
        if (loadingListener != null) {
            loadingListener.hideLoadingView();
        }
        this.storeList = storeList;
        favouriteStores = storeModel.getRetrievedFavouriteStoresAsList();
        // A null or empty result shows the no-results message; pagination is advanced only for a
        // non-empty result.
        if (storeList == null || storeList.getStoreList().size() == 0) {
            displayErrorView(R.string.mobile___search___mobile___no___results);
        } else {
            getView().findViewById(R.id.error_message).setVisibility(View.GONE);
            storeListRequestQuery.setPagination(storeList.getPagination());
        }

        // When the query wants collection points only, non-collecting stores are dropped. If that
        // empties the list, the no-results message is shown even though the first check passed.
        if (storeList != null && storeListRequestQuery.isOnlyCollection()) {
            updateStoreListWithAllowedCollection(storeList);
            if (storeList.getStoreList().size() == 0) {
                displayErrorView(R.string.mobile___search___mobile___no___results);
            }
        }

        // The list, filtered or null, is handed to StoreManager as the server or local copy
        // depending on where the query searches.
        if (storeListRequestQuery.shouldSearchOnNetwork()) {
            storeManager.setServerStoreList(storeList);
        } else {
            storeManager.setLocalStoreList(storeList);
        }
    }

    private void updateStoreListWithAllowedCollection(StoreList storeList) {
        // A new list is built and set back into the same StoreList object, so StoreManager and
        // this.storeList both see the filtered stores.
        List<Store> storesAllowingCollection = new LinkedList<Store>();

        for (Store store : storeList.getStoreList()) {
            if (store.isAllowCollection()) {
                storesAllowingCollection.add(store);
            }
        }

        storeList.setStoreList(storesAllowingCollection);
    }

    private void initListener() {
        selectStoreClickListener = new StoreListAdapter.SelectStoreClickListener() {
            @Override
            public void pickUpStoreSelected(Store pickupStore) {
                Log.d(TAG, "pickUpStoreSelected()");
                // The first click goes through; later clicks are ignored until onResume clears the
                // flag.
                if (!disableMultipleClickOnListView) {
                    disableMultipleClickOnListView = true;
                    if (storeListEvents != null) {
                        storeListEvents.selectedPickUpStore(pickupStore);
                    }
                }
            }

            @Override
            public void storeItemSelected(Store store, boolean isFavourite) {
                // Tracking runs on every click, including clicks that are then ignored.
                TrackingHelper.trackClickOnShopSearchResult(
                        BaseDelhaizeApplication.getInstance(),
                        lastSearchTerms,
                        adapter.getCount()
                );
                Log.d(TAG, "pressed storeItemSelected");
                // On tablets every click is forwarded; on phones only the first is forwarded until
                // onResume.
                if (isTablet) {
                    if (storeListEvents != null) {
                        storeListEvents.viewStoreDetails(store.getCode(), store.getDistance(),
                                isFavourite);
                    }
                } else {
                    if (!disableMultipleClickOnListView) {
                        disableMultipleClickOnListView = true;
                        if (storeListEvents != null) {
                            storeListEvents.viewStoreDetails(store.getCode(), store.getDistance(),
                                    isFavourite);
                        }
                    }
                }
            }

            @Override
            public void selectAsFavouriteClicked(String storeCode) {
                selectAsFavourite(storeCode);
            }

            @Override
            public void onRemoveFromFavouritesClicked(String storeCode) {
                removeFromFavourites(storeCode);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables list clicks after returning from a store screen.
        disableMultipleClickOnListView = false;
        // Runs on every resume, so the user, favourites and store data chain restarts each time.
        initialiseModels();
        // Set by a granted permission; the resulting location arrives in locationRetrieved.
        if(shouldGetCurrentLocation){
            storeModel.getCurrentLocation(true);
        }
        // Throws if setFeaturesForType has not been called yet, because adapter would still be
        // null.
        adapter.notifyDataSetChanged();

    }

    private void refreshAdapter() {
        // Reuses the existing adapter with the current list, favourites, type and query.
        adapter.setStores(storeList, favouriteStores, fromSource, storeListRequestQuery);
    }

    public void onFilterSelected(int fromSource) {
        if (adapter != null) {
            adapter.onFilterSelected(fromSource);
        }
    }

    public void setOnLoadingListener(StoreListActivity.LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setQuery(StoreListRequestQuery storeListRequestQuery) {
        this.storeListRequestQuery = storeListRequestQuery;
    }

    public void setStoreListEvents(StoreListEvents listener) {
        this.storeListEvents = listener;
    }

    private void handleGetStoresError(final NetworkErrorEvent errorEvent) {
        // Only errors for store-list requests (get or update) are handled; other failed requests
        // pass through untouched.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetStoresCompleteEvent.class) ||
                Utils.checkErrorEventClassesMatch(errorEvent, UpdateStoresCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetRefreshingFlagPullToRefresh();
                    displayErrorView(R.string.mobile___search___mobile___no___results);
                }
            });
        }
    }

    private void selectAsFavourite(String storeCode) {
        Log.d(TAG, "selectAsFavouriteClicked " + storeCode);
        if (storeCode != null) {
            storeModel.addStoreToFavourites(storeCode);
        }
    }

    private void removeFromFavourites(String storeCode) {
        Log.d(TAG, "removeFromFavouritesClicked " + storeCode);
        if (storeCode != null) {
            storeModel.removeStoreFromFavourites(storeCode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The refreshing state is saved only while pull-to-refresh is enabled; when it is
        // disabled, restore reads false.
        outState.putBoolean(IS_PULL_TO_REFRESH_DISABLED, isPullToRefreshDisabled);
        if (!isPullToRefreshDisabled) {
            outState.putBoolean(IS_PULL_TO_REFRESH_REFRESHING, pullToRefreshLayout.isRefreshing());
        }
    }

    @Override
    @Subscribe
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        // Same store-request check as handleGetStoresError, duplicated inline for the no-internet
        // case.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetStoresCompleteEvent.class) ||
                Utils.checkErrorEventClassesMatch(errorEvent, UpdateStoresCompleteEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetRefreshingFlagPullToRefresh();
                    displayErrorView(R.string.mobile___search___mobile___no___results);
                }
            });
        }
    }

    @Override
    @Subscribe
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        handleGetStoresError(errorEvent);
        // A timeout on user details or favourites still requests favourites, so the chain that
        // ends in the store-list request continues.
        if (Utils.checkErrorEventClassesMatch(errorEvent, GetUserDetailsCompleteEvent.class) ||
                Utils.checkErrorEventClassesMatch(errorEvent,
                        FavouriteStoresRetrievedEvent.class)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetRefreshingFlagPullToRefresh();
                    // Still get favourites
                    storeModel.getFavouriteStores();
                }
            });
        }
    }

    @Override
    @Subscribe
    public void unknownError(UnknownErrorEvent errorEvent) {
        handleGetStoresError(errorEvent);
        // The spinner is stopped for any unknown error, not only for store requests.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetRefreshingFlagPullToRefresh();
            }
        });
    }

    @Subscribe
    public void userDetailsComplete(GetUserDetailsCompleteEvent userDetailsCompleteEvent) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Second step of the chain: once user details exist, favourites can be fetched.
                storeModel.getFavouriteStores();
            }
        });
    }

    @Subscribe
    public void onFavouriteStoresRetrieved(final FavouriteStoresRetrievedEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onFavouriteStoresRetrieved - StoreDetailListFragment");
                Store[] favouriteStoresArr = event.getFavouriteStores();
                // Always a new list, so a null array in the event leaves favourites empty rather
                // than stale.
                favouriteStores = new ArrayList<Store>();
                if (favouriteStoresArr != null) {
                    Collections.addAll(favouriteStores, favouriteStoresArr);
                    // Without a known location the favourites are sorted by name. Otherwise
                    // distances are filled in first so that sorting by distance has values.
                    if (storeModel.isCurrentLocationNull()) {
                        Collections.sort(favouriteStores, Store.StoreNameComparator);
                    } else {
                        storeModel.populateDistances(favouriteStores);
                        Collections.sort(favouriteStores, Store.StoreDistanceComparator);
                    }
                }
                // Always requested, even with no favourites; the result returns through
                // onStoresRetrieved.
                storeModel
                        .getStoreList(storeListRequestQuery, false, false, false);
            }
        });
    }

    @Subscribe
    public void onUpdateStoresRetrieved(final UpdateStoresCompleteEvent completeEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateStoreList(completeEvent.getStoreList());
            }
        });
    }

    @Subscribe
    public void onStoresRetrieved(final GetStoresCompleteEvent completeEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateStoreList(completeEvent.getStoreList());
            }
        });
    }

    @Subscribe
    public void notifyStoreListChangeEvent(NotifyStoreListChangeEvent event) {
        // The event's StoreList must be non-null. A null inner list is tracked as 0 results.
        lastSearchTerms = event.getSearchTerms();
        StoreList storeList = event.getStoreList();

        List<Store> stores = storeList.getStoreList();

        ShopSearchInfo shopSearchInfo = new ShopSearchInfo(
                stores == null ? 0 : stores.size(),
                lastSearchTerms,
                fromSource == StoreListAdapter.LIST_TYPE_BOOK_A_SLOT ? "collection point" : "store locator"
        );

        if (event.isShouldBeTracked()) {
            TrackingHelper.trackShopSearchResult(
                    BaseDelhaizeApplication.getInstance(), shopSearchInfo);
        }

        // Unlike updateStoreList, this replaces the list without touching StoreManager, the error
        // view or pagination.
        this.storeList = event.getStoreList();
        refreshAdapter();
    }

    @Subscribe
    public void locationRetrieved(CurrentLocationCompleteEvent completeEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Redraws rows so distances reflect the new location.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Subscribe
    public void getProviderLocationChanged(ProviderLocationChangedEvent event) {
        // Asks for a new location; the result returns through locationRetrieved.
        storeModel.getCurrentLocation(true);
    }

    @Subscribe
    public void storesUpdatedOnDisk(CompletedStoresUpdateOnDisk completeEvent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A completed disk update ends the refresh started by pull-to-refresh.
                resetRefreshingFlagPullToRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        startPullToRefreshRequest();
    }

    /**
     * Must be called after onCreateView; the disabled state survives recreation through the saved
     * state.
     */
    public void disablePullToRefresh() {
        isPullToRefreshDisabled = true;
        pullToRefreshLayout.setEnabled(false);
    }

    private void resetRefreshingFlagPullToRefresh() {
        // Only resets when the spinner is actually showing and refreshing is enabled.
        if (!isPullToRefreshDisabled && pullToRefreshLayout != null && pullToRefreshLayout
                .isRefreshing()) {
            isPullToRefreshRefreshing = false;
            pullToRefreshLayout.setRefreshing(isPullToRefreshRefreshing);
        }
    }

    private void managePullToRefresh(Bundle savedInstanceState) {
        // On first creation nothing is restored and both flags keep their false defaults.
        if (savedInstanceState != null) {
            isPullToRefreshDisabled = savedInstanceState.getBoolean(IS_PULL_TO_REFRESH_DISABLED);
            isPullToRefreshRefreshing = savedInstanceState
                    .getBoolean(IS_PULL_TO_REFRESH_REFRESHING);
            if (!isPullToRefreshDisabled) {
                pullToRefreshLayout.setRefreshing(isPullToRefreshRefreshing);
            } else {
                pullToRefreshLayout.setEnabled(false);
            }
        }
    }

    private void startPullToRefreshRequest() {
        // The host is notified first. Then pagination, items and search are cleared, so the
        // network reload starts from the first page with no search filter.
        if (!isPullToRefreshDisabled) {
            if (pullToRefreshLayout != null) {
                isPullToRefreshRefreshing = true;
                pullToRefreshLayout.setRefreshing(isPullToRefreshRefreshing);
            }
            pullToRefreshListener.pullToRefreshClicked();
            storeListRequestQuery.setPagination(null);
            storeListRequestQuery.setItems(null);
            storeListRequestQuery.setSearch(null);
            storeModel.getStoreListFromNetwork(storeListRequestQuery, false, true, true);
        }
    }

    @Override
    public void onAddNewStoreClick() {
        if (storeListEvents != null) {
            storeListEvents.onAddNewFavouriteStoreClick();
        }
    }

    /**
     * Callbacks to the host. viewStoreDetails receives the store's code and distance text as
     * passed from a clicked row.
     */
    public interface StoreListEvents {

        void selectedPickUpStore(Store pickupStore);

        void onAddNewFavouriteStoreClick();

        void viewStoreDetails(String storeCode, String storeDistance, boolean isFavouriteStore);
    }

    /**
     * Must be implemented by the host activity, as checked in onAttach.
     */
    public interface PullToRefreshClickListener {

        void pullToRefreshClicked();
    }

    private void requestLocationPermission() {
        ((BaseDelhaizeActivity)getActivity()).requestLocationPermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                // Read in onResume, which then asks StoreModel for the current location.
                shouldGetCurrentLocation = true;
            }

            @Override public void onDenied() {
                //nothing to do here
            }
        });
    }
}
