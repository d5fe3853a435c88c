package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * model class that represents array of supported countries;
 */
public class SupportCountryArray {
    /**
     * Null when the JSON has no countries key, so check before iterating.
     */
    @JsonProperty("countries")
    private SupportCountry[] countries;

    public SupportCountry[] getCountries() {
        return countries;
    }
}
