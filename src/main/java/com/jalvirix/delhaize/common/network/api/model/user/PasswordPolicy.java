/*
 * Wraps the "passwordRules" JSON array as a list of PasswordRule. The list is returned as stored,
 * so it is null when the key is absent, and changes made through the getter affect this object.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PasswordPolicy {

    @JsonProperty("passwordRules")
    private List<PasswordRule> passwordRules;

    public List<PasswordRule> getPasswordRules() {
        return passwordRules;
    }

    public void setPasswordRules(List<PasswordRule> passwordRules) {
        this.passwordRules = passwordRules;
    }
}
