package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The cities of one region as the server returns them.
 */
public class Cities {

    @JsonProperty("cities")
    private City[] cities;

    public Cities() {
    }

    public City[] getCities() {
        return cities;
    }
}
