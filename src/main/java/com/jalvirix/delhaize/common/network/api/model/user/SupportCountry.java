/*
 * Holds one country's details as read from JSON: ISO code, name, post code structure, phone code
 * and phone number structure. The class has no setters, so Jackson fills the private fields
 * through their annotated keys, and callers can only read them.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Model class that represents the country details
 *
 */

public class SupportCountry {

    @JsonProperty("isocode")
    private String isocode;

    @JsonProperty("name")
    private String name;

    @JsonProperty("postCodeStructure")
    private String postCodeStructure;

    @JsonProperty("phoneCode")
    private String phoneCode;

    @JsonProperty("phoneNumberStructure")
    private String phoneNumberStructure;

    public String getIsocode() {
        return isocode;
    }

    public String getName() {
        return name;
    }

    public String getPostCodeStructure() {
        return postCodeStructure;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getPhoneNumberStructure() {
        return phoneNumberStructure;
    }
}
