package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Check status of a customer's VAT number, such as VALID or NOVAT.
 */
public class VatStatus {

    @JsonProperty("code")
    private String code;

    public VatStatus() {
    }

    public String getCode() {
        return code;
    }
}
