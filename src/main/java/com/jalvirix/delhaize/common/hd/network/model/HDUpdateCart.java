/*
 * Request body for booking a delivery slot, written by Jackson under the keys "entries" and
 * "addressUid". The constructor copies each cart entry's product code and quantity into an
 * UpdateItem numbered by its array position. It sets addressUid only when it is non-empty, so a
 * null cart leaves entries null and an empty uid leaves addressUid null.
 */
package com.jalvirix.delhaize.common.hd.network.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.UpdateItem;
import com.jalvirix.delhaize.common.network.api.model.cart.UpdateItemProduct;
import com.jalvirix.delhaize.common.utils.Utils;

public class HDUpdateCart {

    @JsonProperty("entries")
    private UpdateItem[] entries;

    public HDUpdateCart(Cart mCart, String addressUid) {

        if (mCart != null && mCart.getEntries() != null) {
            final int length = mCart.getEntries().length;
            entries = new UpdateItem[length];
            for (int i = 0; i < length; i++) {
                CartEntry entry = mCart.getEntries()[i];
                UpdateItemProduct updateItemProduct = new UpdateItemProduct(entry.getProduct().getCode());

                // The entry number is the array index: the third cart entry gets 2. An entry with
                // a null product throws on the line above.
                UpdateItem updateItem = new UpdateItem(i, entry.getQuantity(), updateItemProduct);

                entries[i] = updateItem;
            }
        }

        if (!Utils.isEmpty(addressUid)) {
            this.addressUid = addressUid;
        }
    }

    @JsonProperty("addressUid")
    private String addressUid;

    public UpdateItem[] getEntries() {

        return entries;
    }
}
