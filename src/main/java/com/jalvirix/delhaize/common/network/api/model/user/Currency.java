package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Currency of a customer. The app reads nothing from it; isocode and name are kept so that the
 * user round-trips through JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Currency {

    @JsonProperty("isocode")
    private String isocode;

    @JsonProperty("name")
    private String name;

    public Currency() {
    }
}
