/*
 * Carries a product and a quantity together; both fields are package-private and have no getters.
 */
package com.jalvirix.delhaize.common.event;

import com.jalvirix.delhaize.common.network.api.model.catalog.Product;

public class AddProductEvent {
    Product product;
    int quantity;

    public AddProductEvent(Product product, int quantity) {
        this.product = product;
        this.quantity = quantity;
    }
}
