package com.jalvirix.delhaize.common.network.api.model.help;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Current version of the terms and conditions or of the privacy policy, with the url of its PDF.
 */
public class TermsAndConditionsData {

    @JsonProperty("version")
    private int version;

    @JsonProperty("url")
    private String url;

    public TermsAndConditionsData() {
    }

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
