package com.jalvirix.delhaize.common.hd.network.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer to checking a postcode: whether home delivery is available there.
 */
public class PostcodeValidationItem {

    @JsonProperty("deliveryAvailable")
    private boolean deliveryAvailable;

    public PostcodeValidationItem() {
    }

    public boolean isDeliveryAvailable() {
        return deliveryAvailable;
    }
}
