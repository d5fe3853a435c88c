/*
 * Carries one value, the marketing cloud id, under the JSON key "marketingCloudId". Payment and
 * OrderRequestWithoutPaymentObject both embed it, and it has only a one-argument constructor.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OmnitureDetails {

    @JsonProperty("marketingCloudId")
    private String marketingCloudId;

    public OmnitureDetails(String marketingCloudId) {
        this.marketingCloudId = marketingCloudId;
    }

    public String getMarketingCloudId() {
        return marketingCloudId;
    }

    public void setMarketingCloudId(String marketingCloudId) {
        this.marketingCloudId = marketingCloudId;
    }


}
