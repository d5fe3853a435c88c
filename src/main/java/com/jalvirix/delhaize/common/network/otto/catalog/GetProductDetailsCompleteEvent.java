/*
 * Event pairing a network response, passed to the NetworkEvent superclass, with the product
 * details received and a request key. Both are stored in the constructor and returned unchanged by
 * their getters.
 */
package com.jalvirix.delhaize.common.network.otto.catalog;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

/**
 * otto event to bus the completion of the get product details catalog api request
 */
public class GetProductDetailsCompleteEvent extends NetworkEvent {

    private ProductDetails productDetails;
    /**
     * Passed through unchanged; null is accepted because the constructor makes no check.
     */
    private String requestKey;

    public GetProductDetailsCompleteEvent(NetworkRequest.Response response, ProductDetails productDetails, String requestKey) {
        super(response);
        this.productDetails = productDetails;
        this.requestKey = requestKey;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public String getRequestKey() {
        return requestKey;
    }


}
