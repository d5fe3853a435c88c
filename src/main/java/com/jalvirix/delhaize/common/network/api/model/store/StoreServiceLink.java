/*
 * Holds one service link of a store, bound from the JSON keys code, name, priority, filterable and
 * url. There are no setters, so the values stay as deserialized or as passed to the constructor.
 */
package com.jalvirix.delhaize.common.network.api.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StoreServiceLink {

    @JsonProperty("code")
    private String code;
    @JsonProperty("name")
    private String name;
    /**
     * When the key is absent after default construction, priority keeps 0 and filterable keeps
     * false.
     */
    @JsonProperty("priority")
    private int priority;
    @JsonProperty("filterable")
    private boolean filterable;
    @JsonProperty("url")
    private String url;

    /**
     * No-argument constructor for Jackson, which then fills the annotated fields.
     */
    public StoreServiceLink() {
    }

    public StoreServiceLink(String code, String name, int priority, boolean filterable, String url) {
        this.code = code;
        this.name = name;
        this.priority = priority;
        this.filterable = filterable;
        this.url = url;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isFilterable() {
        return filterable;
    }

    public String getUrl() {
        return url;
    }
}
