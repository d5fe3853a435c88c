/*
 * Carries one subscription as read from JSON: the fields inherited from ShortSubscription plus a
 * name, a native name and a validation status. Jackson binds each of these by its annotated key,
 * and plain getters and setters read and write them.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class for subscription data object
 *
 */

public class Subscription extends ShortSubscription {
    @JsonProperty("name")
    private String name;
    @JsonProperty("nativeName")
    private String nativeName;
    @JsonProperty("validationStatus")
    private String validationStatus;

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }

    public String getValidationStatus() {
        return validationStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNativeName(String nativeName) {
        this.nativeName = nativeName;
    }

    public void setValidationStatus(String validationStatus) {
        this.validationStatus = validationStatus;
    }
}
