/*
 * Holds the deeplink value that Jackson reads from a push notification's JSON payload.
 */
package com.jalvirix.delhaize.common.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PushNotificationDeepLink {

    public String getDeeplink() {
        return deeplink;
    }

    @JsonProperty("deeplink")
    private String deeplink;

}
