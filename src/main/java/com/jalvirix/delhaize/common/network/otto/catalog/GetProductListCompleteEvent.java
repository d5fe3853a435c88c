/*
 * Event carrying a product list plus three flags: isUpdating, isSearch and filtersApplied. Unlike
 * the categories and details events, it holds no network response because it does not extend
 * NetworkEvent. All four values are set once in the constructor.
 */
package com.jalvirix.delhaize.common.network.otto.catalog;

import com.jalvirix.delhaize.common.network.api.model.catalog.ProductList;

/**
 * otto event to bus the completion of the get productList catalog api request
 */
public class GetProductListCompleteEvent {

    private ProductList productList;
    private boolean isUpdating;
    private boolean isSearch;
    private boolean filtersApplied;

    public GetProductListCompleteEvent(
            ProductList productList,
            boolean isUpdating,
            boolean isSearch,
            boolean filtersApplied) {
        this.productList = productList;
        this.isUpdating = isUpdating;
        this.isSearch = isSearch;
        this.filtersApplied = filtersApplied;
    }

    public ProductList getProductList() {
        return productList;
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    public boolean isSearch() {
        return isSearch;
    }

    /**
     * Unlike the other two flag getters, this one has no is prefix.
     */
    public boolean filtersApplied() {
        return filtersApplied;
    }
}
