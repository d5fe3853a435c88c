package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer to submitting subscriptions: the result that UserModel.submitSubscriptions hands on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmitSubscriptionResponse {

    @JsonProperty("result")
    private String result;

    public SubmitSubscriptionResponse() {
    }

    public String getResult() {
        return result;
    }
}
