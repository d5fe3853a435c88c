package com.jalvirix.delhaize.common.network.otto.catalog;

import com.jalvirix.delhaize.common.network.api.model.catalog.ProductList;

/**
 *
 * otto event to bus the retrieval of a cached product list
 *
 */
public class GetCachedProductListRetrievedEvent {

    private ProductList productList;

    /**
     * Not a NetworkEvent, so no response comes with it; productList is stored as given.
     */
    public GetCachedProductListRetrievedEvent(ProductList productList) {
        this.productList = productList;
    }

    public ProductList getProductList() {
        return productList;
    }
}
