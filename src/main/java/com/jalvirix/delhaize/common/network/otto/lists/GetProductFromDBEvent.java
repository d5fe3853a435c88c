package com.jalvirix.delhaize.common.network.otto.lists;

import com.jalvirix.delhaize.common.network.api.model.catalog.Product;

/**
 * otto event to bus product information retrieved from the database
 */
public class GetProductFromDBEvent {

    private final Product product;

    /**
     * Stored as given; nothing here rejects a null product.
     */
    public GetProductFromDBEvent(Product product) {
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }
}
