package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A service the shop supports, such as CLICK_AND_COLLECT or HOME_DELIVERY.
 */
public class SupportService {

    @JsonProperty("code")
    private String code;

    public SupportService() {
    }

    public String getCode() {
        return code;
    }
}
