/*
 * Request body that carries only omnitureDetails, under the JSON key "omnitureDetails", and no
 * payment details. The public field is set by the constructor.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OrderRequestWithoutPaymentObject {


    @JsonProperty("omnitureDetails")
    public OmnitureDetails omnitureDetails;

    public OrderRequestWithoutPaymentObject(OmnitureDetails omnitureDetails) {
        this.omnitureDetails = omnitureDetails;
    }
}
