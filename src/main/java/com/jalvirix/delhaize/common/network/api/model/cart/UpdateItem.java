package com.jalvirix.delhaize.common.network.api.model.cart;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of a cart update request: its entry number, quantity and product.
 */
public class UpdateItem {

    @JsonProperty("entryNumber")
    private int entryNumber;

    @JsonProperty("quantity")
    private int quantity;

    @JsonProperty("product")
    private UpdateItemProduct product;

    public UpdateItem(int entryNumber, int quantity, UpdateItemProduct product) {
        this.entryNumber = entryNumber;
        this.quantity = quantity;
        this.product = product;
    }
}
