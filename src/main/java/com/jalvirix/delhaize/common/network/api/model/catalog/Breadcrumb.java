package com.jalvirix.delhaize.common.network.api.model.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A breadcrumb of a product listing. The app reads nothing from it, so none of its JSON is kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Breadcrumb {

    public Breadcrumb() {
    }
}
