package com.jalvirix.delhaize.common.network.otto.catalog;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

/**
 *
 * otto event to bus that the categories were not modified
 *
 */
public class CategoriesNotModifiedEvent extends NetworkEvent {

    /**
     * Adds nothing to NetworkEvent, so only the class sets it apart from other network events.
     */
    public CategoriesNotModifiedEvent(NetworkRequest.Response response) {
        super(response);
    }
}
