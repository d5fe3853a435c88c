/*
 * Callback passing on the Product whose price was clicked while that product is unavailable.
 */
package com.jalvirix.delhaize.common.listeners;

import com.jalvirix.delhaize.common.network.api.model.catalog.Product;

public interface PriceClickUnavailableButAvailableFromDateListener {
    void onPriceClickedOfUnavailableArticle(Product mProduct);
}
