/*
 * Carries the company data the server returns for a VAT number: name, street, box, postcode, city
 * and country code, with a check status. Jackson creates it through the no-argument constructor
 * and sets each field from the JSON key named on it. The class has no setters, so the values stay
 * as read.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Company data found for a VAT number. status NOT_PROCESSED means the number could not be
 * checked.
 */
public class CompanyVAT {

    @JsonProperty("number")
    private String number;

    @JsonProperty("companyName")
    private String companyName;

    @JsonProperty("street")
    private String street;

    @JsonProperty("postcode")
    private String postcode;

    @JsonProperty("city")
    private String city;

    @JsonProperty("box")
    private String box;

    @JsonProperty("countryCode")
    private String countryCode;

    /**
     * Kept as the raw text the server sends. Nothing here checks it, so callers compare strings.
     */
    @JsonProperty("status")
    private String status;

    public CompanyVAT() {
    }

    public String getNumber() {
        return number;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getStreet() {
        return street;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public String getBox() {
        return box;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getStatus() {
        return status;
    }
}
