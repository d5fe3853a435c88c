/*
 * Holds one category name together with the code of the language it is in; Jackson fills both
 * fields from JSON and callers read them back through the getters only.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Name of a category in one language.
 */
public class CategoryLocalizedName {

    @JsonProperty("languageCode")
    private String languageCode;

    @JsonProperty("localisedName")
    private String localisedName;

    public CategoryLocalizedName() {
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLocalisedName() {
        return localisedName;
    }
}
