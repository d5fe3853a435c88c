package com.jalvirix.delhaize.common.network.api.model.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Number of products in one category, used to refresh the stored counts.
 */
public class ProductCount {

    @JsonProperty("code")
    private String code;

    @JsonProperty("count")
    private int count;

    public ProductCount() {
    }

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }
}
