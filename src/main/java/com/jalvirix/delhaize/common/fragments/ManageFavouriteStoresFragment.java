/*
 * Lists the user's favourite stores, lets each one be removed, and offers a button for adding
 * more. Each onResume, and each retry from the error view, shows the loading view and asks
 * StoreModel for the favourites. The result comes back on the event bus. A retrieved event with a
 * null list becomes an empty array. A no-internet event falls back to the favourites the model
 * already holds. setFragmentContent then shows the error view for null, the list for one or more
 * stores, or the empty view. Removal tells the model and, without waiting for a reply, rebuilds
 * the local array without that store.
 */
package com.jalvirix.delhaize.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.adapters.ManageFavouriteStoresAdapter;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.api.model.store.Store;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.stores.FavouriteStoresRetrievedEvent;
import com.squareup.otto.Subscribe;

import java.util.Locale;

/**
 * A fragment listing the user's favourite stores, allowing them to be removed.
 * This contains a button for the user to select more fav stores.
 */
public class ManageFavouriteStoresFragment extends BaseFragment implements View.OnClickListener,
        ManageFavouriteStoresAdapter.OnRemoveStoreClickListener {

    /**
     * Created lazily the first time a non-empty list arrives, then reused. Later updates only call
     * setStores on it.
     */
    private ManageFavouriteStoresAdapter manageFavouriteStoresAdapter;
    /**
     * Supplied by the host. While it is null, add-button clicks do nothing. It is also handed to
     * the adapter when the adapter is created, so it must be set before the first non-empty list
     * arrives for the adapter to receive it.
     */
    private OnFavStoresClickListener onFavStoresClickListener;
    /**
     * The array last passed to setFragmentContent. onRemoveStoreClicked reads it, so a remove
     * needs a list to have been shown first.
     */
    private Store[] stores;

    private Button addNewStoresButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_fav_stores, null);

        // Registers which child view ids serve as the loading, content and error views. The
        // content id is swapped later between the list and the empty view.
        setLoadingViewLayoutResource(R.id.loading_view);
        setContentViewLayoutResource(R.id.manage_fav_stores_list);
        setErrorViewLayoutResource(R.id.error_view);

        // Add new fav stores button
        addNewStoresButton = (Button) parent.findViewById(R.id.manage_fav_stores_add_fav_btn);
        // Forwards the click to the host listener, if one is set.
        addNewStoresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFavStoresClickListener != null) {
                    onFavStoresClickListener.onAddNewStoreClicked();
                }
            }
        });
        // Set all uppwercase to the text
        addNewStoresButton.setText(addNewStoresButton.getText().toString().toUpperCase(Locale.US));

        BaseDelhaizeApplication delhaizeApplication = (BaseDelhaizeApplication) getActivity().getApplication();
        delhaizeApplication.getFontManager().setFont(parent);

        return parent;
    }

    @Subscribe
    public void noInternetError(final NoInternetErrorEvent errorEvent) {
        // Without a connection the model's previously retrieved favourites are shown instead. If
        // the model holds none (null), setFragmentContent shows the error view.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Without a connection, show the favourite stores the model already holds
                StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(StoreModel.class);
                Store[] retrievedStores = storeModel.getRetrievedFavouriteStores();
                setFragmentContent(retrievedStores);
            }
        });
    }

    @Subscribe
    public void onFavouriteStoresRetrieved(final FavouriteStoresRetrievedEvent event) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Store[] retrievedStores = event.getFavouriteStores();

                // A null list from the event is turned into an empty array, so the user sees the
                // empty view rather than the error view.
                if (retrievedStores == null) {
                    retrievedStores = new Store[0];
                }
                setFragmentContent(retrievedStores);
            }
        });
    }

    /**
     * This method call the model to get the favourite stores
     */
    private void getFavouriteStores() {
        // The loading view is shown before the request. The request's event handler later replaces
        // it with content, the empty view or the error view.
        displayLoadingView(getView());

        StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) getActivity().getApplication()).getModel(StoreModel.class);
        storeModel.getFavouriteStores();
    }

    /**
     * This method updates the {@link ListView} content
     * 
     * @param stores
     *            the stores to show in the {@link ListView}
     */
    private void setFragmentContent(Store[] stores) {
        this.stores = stores;

        // null means no data, so the error view is shown. One or more stores show the list. A
        // zero-length array shows the empty view.
        if (stores == null) {
            displayErrorView(getView());
        }
        else if (stores.length > 0) {
            if (manageFavouriteStoresAdapter == null) {
                manageFavouriteStoresAdapter = new ManageFavouriteStoresAdapter(getActivity(), stores, // the stores
                        onFavStoresClickListener, // Callback
                        this); // On remove store click listener

                ListView storeList = (ListView) getView().findViewById(R.id.manage_fav_stores_list);
                storeList.setAdapter(manageFavouriteStoresAdapter);

            }

            // The content id is set back to the list, since the empty branch may have switched it
            // to R.id.empty.
            setContentViewLayoutResource(R.id.manage_fav_stores_list);
            displayContentView(getView());

            this.stores = stores;
            manageFavouriteStoresAdapter.setStores(stores);
        }
        else {
            // With no stores, the empty view is registered as the content view and shown in place
            // of the list.
            setContentViewLayoutResource(R.id.empty);
            displayContentView(getView());
        }

    }

    @Override
    public void onErrorViewRetryClick() {
        // The data is re-requested, which shows the loading view, before the base class handles
        // the retry.
        getFavouriteStores();
        super.onErrorViewRetryClick();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Favourites are fetched again on every resume, so the list picks up stores added on
        // another screen.
        getFavouriteStores();

    }

    @Override
    public void onClick(View v) {

        final int viewId = v.getId();

        // Only the add-button id is acted on. Any other view id is ignored.
        if (viewId == R.id.manage_fav_stores_add_fav_btn) {
            if (onFavStoresClickListener != null) {
                onFavStoresClickListener.onAddNewStoreClicked();
            }
        }
    }

    /**
     * Asks the model to remove the store, then filters the local array. For example, removing "B"
     * from [A, B, C] gives [A, C], and removing the only store gives an empty array, which shows
     * the empty view. A null code does nothing.
     */
    @Override
    public void onRemoveStoreClicked(final String storeCode) {
        if (storeCode != null) {

            final String removalCode = storeCode;

            if (removalCode != null) {
                // to remove from favourite store
                StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(StoreModel.class);

                storeModel.removeStoreFromFavourites(removalCode);

                // remove the store from the list
                // check if the store is in the list of stores

                // assume it's false
                boolean storeCodeFound = false;

                // stores must already be set by setFragmentContent here. Its length sizes the
                // shorter copy below.
                int totalEntries = stores.length;

                Store[] newEntries;
                if (totalEntries > 0) {
                    // Copy every store except the removed one into an array one entry shorter
                    newEntries = new Store[totalEntries - 1];
                    int pos = 0;

                    Store tempStore;
                    for (int i = 0; i < totalEntries; i++) {
                        tempStore = stores[i];
                        // null entries are skipped and are not copied into the new array.
                        if (tempStore != null) {
                            String code = tempStore.getCode();
                            if (!code.equals(removalCode)) {
                                // The position check stops writes past the end of the shorter
                                // array, which happens when no entry matches. That partial copy is
                                // then thrown away, because storeCodeFound stays false.
                                if (newEntries.length > 0) {
                                    // safety check
                                    if (pos < newEntries.length) {
                                        newEntries[pos] = tempStore;
                                        pos++;
                                    }
                                }
                            }
                            else {
                                storeCodeFound = true;
                            }
                        }

                    }
                }
                else {
                    // just empty
                    newEntries = new Store[0];
                }

                // When the code is not in the list, the screen is left unchanged, even though the
                // model was still asked to remove it.
                if (storeCodeFound) {
                    // if we have found the store, then lets
                    // update the content
                    setFragmentContent(newEntries);
                    manageFavouriteStoresAdapter.setStores(stores);

                }
            }
        }
    }

    public OnFavStoresClickListener getOnFavStoresClickListener() {
        return onFavStoresClickListener;
    }

    /**
     * Set this before the first non-empty list arrives if the adapter is to receive the callback.
     */
    public void setOnFavStoresClickListener(OnFavStoresClickListener onFavStoresClickListener) {
        this.onFavStoresClickListener = onFavStoresClickListener;
    }

    /**
     * Implemented by the host screen. The add button calls onAddNewStoreClicked, and the same
     * listener is handed to the adapter.
     */
    public interface OnFavStoresClickListener {
        void onAddNewStoreClicked();

        void onStoreItemClicked(Store store);

    }
}
