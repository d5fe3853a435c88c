/*
 * Callback reporting a product and its basket quantity to the implementing class.
 */
package com.jalvirix.delhaize.common.listeners;

import com.jalvirix.delhaize.common.network.api.model.catalog.Product;

public interface BasketActionListener {
    void onUpdateBasket(final Product product, final int basketQuantity);
}
