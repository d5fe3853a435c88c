/*
 * Holds a Store array with no response attached; the array is kept by reference, not copied.
 */
package com.jalvirix.delhaize.common.network.otto.stores;

import com.jalvirix.delhaize.common.network.api.model.store.Store;

public class StoreDatabaseLookupCompleteEvent {
    private Store[] stores;

    public StoreDatabaseLookupCompleteEvent(Store[] stores) {
        this.stores = stores;
    }

    public Store[] getStores() {
        return stores;
    }
}
