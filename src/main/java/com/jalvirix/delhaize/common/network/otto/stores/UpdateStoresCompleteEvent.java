/*
 * Carries an update-stores response together with a StoreList that, unlike the response, can be
 * swapped after construction.
 */
package com.jalvirix.delhaize.common.network.otto.stores;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.store.StoreList;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class UpdateStoresCompleteEvent extends NetworkEvent {
    private StoreList storeList;

    public UpdateStoresCompleteEvent(NetworkRequest.Response response, StoreList storeList) {
        super(response);
        this.storeList = storeList;
    }

    public StoreList getStoreList() {
        return storeList;
    }

    /**
     * Replaces the list in place, so every receiver sharing this event instance sees whichever
     * list was set last.
     */
    public void setStoreList(StoreList storeList){
        this.storeList = storeList;
    }
}
