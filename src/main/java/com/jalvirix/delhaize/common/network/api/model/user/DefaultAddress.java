package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The customer's default delivery address. It carries the JSON of a delivery address; only the
 * fields the app reads are kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultAddress {

    @JsonProperty("addressUid")
    private String addressUid;

    @JsonProperty("country")
    private Country country;

    @JsonProperty("floor")
    private String floor;

    @JsonProperty("postalCode")
    private String postalCode;

    @JsonProperty("applicableForHomeDelivery")
    private boolean applicableForHomeDelivery;

    public DefaultAddress() {
    }

    public String getAddressUid() {
        return addressUid;
    }

    public Country getCountry() {
        return country;
    }

    public String getFloor() {
        return floor;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public boolean isApplicableForHomeDelivery() {
        return applicableForHomeDelivery;
    }
}
