/*
 * Pairs a store details response with a StoreDetails object, both stored by reference; the
 * inherited getResponse gives the raw response and getStoreDetails the model.
 */
package com.jalvirix.delhaize.common.network.otto.stores;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.store.StoreDetails;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class GetStoreDetailsCompleteEvent extends NetworkEvent {
    private StoreDetails storeDetails;

    public GetStoreDetailsCompleteEvent(NetworkRequest.Response response, StoreDetails storeDetails) {
        super(response);
        this.storeDetails = storeDetails;
    }

    public StoreDetails getStoreDetails() {
        return storeDetails;
    }
}
