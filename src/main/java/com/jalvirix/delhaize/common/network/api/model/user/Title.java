package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Title of a customer, such as Mr or Mrs.
 */
public class Title {

    @JsonProperty("name")
    private String name;

    public Title() {
    }

    public String getName() {
        return name;
    }
}
