/*
 * Holds a Store array passed in by the caller; the array is kept by reference, and no
 * de-duplication or copying happens here.
 */
package com.jalvirix.delhaize.common.network.otto.stores;

import com.jalvirix.delhaize.common.network.api.model.store.Store;

public class FavouriteStoresRetrievedEvent {
    private Store[] favouriteStores;

    public FavouriteStoresRetrievedEvent(Store[] storesWithoutDuplicates) {
        favouriteStores = storesWithoutDuplicates;
    }

    public Store[] getFavouriteStores() {
        return favouriteStores;
    }
}
