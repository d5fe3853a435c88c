package com.jalvirix.delhaize.common.network.api.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A service a store offers, such as OPEN_ON_SUNDAY, as code and name.
 */
public class StoreService {

    @JsonProperty("code")
    private String code;

    @JsonProperty("name")
    private String name;

    public StoreService() {
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
