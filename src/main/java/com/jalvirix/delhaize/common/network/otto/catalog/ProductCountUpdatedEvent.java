package com.jalvirix.delhaize.common.network.otto.catalog;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

/**
 * Otto event that gets fired after the product count has been updated
 */
public class ProductCountUpdatedEvent extends NetworkEvent {

    /**
     * Only the response is carried; the updated count itself is not part of this event.
     */
    public ProductCountUpdatedEvent(NetworkRequest.Response response) {
        super(response);
    }

}
