package com.jalvirix.delhaize.common.network.api.model.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A link of a category. The app reads nothing from it, so none of its JSON is kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Link {

    public Link() {
    }
}
