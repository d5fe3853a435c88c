package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of a shopping list update request: the product code and the quantity.
 */
public class UpdateListEntry {

    @JsonProperty("productCode")
    private String productCode;

    @JsonProperty("quantity")
    private int quantity;

    public UpdateListEntry(String productCode, int quantity) {
        this.productCode = productCode;
        this.quantity = quantity;
    }
}
