package com.jalvirix.delhaize.common.network.api.model.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One thumbnail of a category: its format (such as app-selected-high) and url relative to the
 * image host.
 */
public class CategoryThumbs {

    @JsonProperty("format")
    private String format;

    @JsonProperty("url")
    private String url;

    public CategoryThumbs() {
    }

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }
}
