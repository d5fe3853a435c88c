/*
 * Event pairing a network response with the downloaded category array and the key of the request
 * that produced them. The response goes to the NetworkEvent superclass, and the other two are kept
 * here for getters.
 */
package com.jalvirix.delhaize.common.network.otto.catalog;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

/**
 *
 * otto event to bus the completion of the download of categories
 *
 */
public class GetCategoriesCompleteEvent extends NetworkEvent {

    private ProductGroupCategory[] categories;
    private String requestKey;

    /**
     * The array reference is stored as passed, so later edits to that array show through
     * getCategories.
     */
    public GetCategoriesCompleteEvent(NetworkRequest.Response response, ProductGroupCategory[] categories, String requestKey) {
        super(response);
        this.categories = categories;
        this.requestKey = requestKey;
    }

    public ProductGroupCategory[] getCategories() {
        return categories;
    }

    public String getRequestKey() {
        return requestKey;
    }
}
