package com.jalvirix.delhaize.common.network.api.model.cart;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Product reference inside an UpdateItem: only the product code is sent.
 */
public class UpdateItemProduct {

    @JsonProperty("code")
    private String code;

    public UpdateItemProduct(String code) {
        this.code = code;
    }
}
