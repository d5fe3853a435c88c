package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer to submitting subscriptions. The app reads nothing from it, so none of its JSON is
 * kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmitSubscriptionResponse {

    public SubmitSubscriptionResponse() {
    }
}
