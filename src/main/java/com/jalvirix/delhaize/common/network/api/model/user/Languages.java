/*
 * Wraps the JSON languages array and returns it as stored, which is null when the key is absent.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Languages {

    @JsonProperty("languages")
    private Language[] languages;

    public Language[] getLanguages() {
        return languages;
    }


}
