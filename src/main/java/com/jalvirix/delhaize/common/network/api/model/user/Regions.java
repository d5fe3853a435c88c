package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The regions of a country as the server returns them.
 */
public class Regions {

    @JsonProperty("regions")
    private Region[] regions;

    public Regions() {
    }

    public Region[] getRegions() {
        return regions;
    }
}
