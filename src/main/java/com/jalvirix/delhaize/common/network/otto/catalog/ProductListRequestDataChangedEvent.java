package com.jalvirix.delhaize.common.network.otto.catalog;

import com.jalvirix.delhaize.common.network.ProductListRequestData;

/**
 *
 * otto event to bus the changes to the product list request data
 *
 */
public class ProductListRequestDataChangedEvent {

    private ProductListRequestData productListRequestData;

    /**
     * The request data is kept by reference, so subscribers see any later changes the poster makes
     * to it.
     */
    public ProductListRequestDataChangedEvent(ProductListRequestData productListRequestData) {
        this.productListRequestData = productListRequestData;
    }

    public ProductListRequestData getProductListRequestData() {
        return productListRequestData;
    }

}
