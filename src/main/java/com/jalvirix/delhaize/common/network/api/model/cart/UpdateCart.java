package com.jalvirix.delhaize.common.network.api.model.cart;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request body for synchronising the cart and for booking a store slot: every cart entry with its
 * quantity and product code, serialised by Jackson through the field annotation.
 */
public class UpdateCart {

    @JsonProperty("entries")
    private UpdateItem[] entries;

    /**
     * Each entry's position in the cart becomes its entry number. With a null cart or null entries,
     * entries stays null.
     */
    public UpdateCart(Cart cart) {
        if (cart != null && cart.getEntries() != null) {
            final int length = cart.getEntries().length;
            entries = new UpdateItem[length];
            for (int i = 0; i < length; i++) {
                CartEntry entry = cart.getEntries()[i];
                UpdateItemProduct updateItemProduct = new UpdateItemProduct(entry.getProduct().getCode());
                entries[i] = new UpdateItem(i, entry.getQuantity(), updateItemProduct);
            }
        }
    }
}
