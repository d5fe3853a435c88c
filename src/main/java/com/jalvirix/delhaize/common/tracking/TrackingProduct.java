/*
 * Bundles a catalog Product with an int quantity in two public final fields, set once by the
 * constructor.
 */
package com.jalvirix.delhaize.common.tracking;

import com.jalvirix.delhaize.common.network.api.model.catalog.Product;

public class TrackingProduct {
    public final Product product;
    public final int quantity;

    public TrackingProduct(Product product, int quantity) {
        this.product = product;
        this.quantity = quantity;
    }
}
