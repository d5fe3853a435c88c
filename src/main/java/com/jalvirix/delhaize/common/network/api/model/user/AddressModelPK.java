/*
 * Holds the text read from the JSON key longValue; it is not converted to a number here.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AddressModelPK {

    @JsonProperty("longValue")
    private String longValue;

    public String getLongValue() {
        return longValue;
    }
}
