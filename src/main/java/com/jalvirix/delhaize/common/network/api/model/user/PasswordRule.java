package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One rule of the password policy: the text shown to the user and the regular expression a
 * password must match.
 */
public class PasswordRule {

    @JsonProperty("rule")
    private String rule;

    @JsonProperty("regex")
    private String regex;

    public PasswordRule() {
    }

    public String getRule() {
        return rule;
    }

    public String getRegex() {
        return regex;
    }
}
