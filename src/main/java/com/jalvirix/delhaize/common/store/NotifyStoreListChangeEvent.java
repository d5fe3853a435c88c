/*
 * Immutable event that carries a store list, the search terms that produced it and a tracking
 * flag. StoreManager posts it on the bus, setting the flag to true only for server-supplied lists.
 */
package com.jalvirix.delhaize.common.store;

import com.jalvirix.delhaize.common.network.api.model.store.StoreList;

public class NotifyStoreListChangeEvent {

    private final StoreList storeList;

    private final String searchTerms;

    private final boolean shouldBeTracked;

    public NotifyStoreListChangeEvent(StoreList storeList, String searchTerms, boolean shouldBeTracked) {
        this.storeList = storeList;
        this.searchTerms = searchTerms;
        this.shouldBeTracked = shouldBeTracked;
    }

    public StoreList getStoreList() {
        return storeList;
    }

    public String getSearchTerms() {
        return searchTerms;
    }

    public boolean isShouldBeTracked() {
        return shouldBeTracked;
    }
}
