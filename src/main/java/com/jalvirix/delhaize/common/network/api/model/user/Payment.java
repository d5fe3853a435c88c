/*
 * Request body for placing an order with payment: payment details, marketing-cloud details, and
 * whether terms and conditions were accepted, the last sent under "acceptedTermsAndConditions".
 * The first constructor builds the OmnitureDetails from a bare id. The second takes a ready
 * OmnitureDetails and leaves paymentDetails null.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Payment {

    /**
     * The payment types are plain strings, so comparisons must use equals on the exact upper-case
     * text.
     */
    public static final String PAYMENT_TYPE_CASH = "CASH";

    public static final String PAYMENT_TYPE_CARD = "CARD";

    public static final String PAYMENT_TYPE_COUPONS = "COUPONS";

    @JsonProperty("omnitureDetails")
    public OmnitureDetails omnitureDetails;

    @JsonProperty("paymentDetails")
    public PaymentDetails paymentDetails;

    /**
     * The Java name differs from the JSON key, and hasAcceptedTermsAndConditions reads this field.
     */
    @JsonProperty("acceptedTermsAndConditions")
    public boolean acceptedTC;

    public Payment(PaymentDetails paymentDetails, String marketingCloudId, boolean acceptedTC) {
        this.paymentDetails = paymentDetails;
        this.omnitureDetails = new OmnitureDetails(marketingCloudId);
        this.acceptedTC = acceptedTC;
    }

    public Payment(OmnitureDetails omnitureDetails, boolean acceptedTC) {
        this.omnitureDetails = omnitureDetails;
        this.acceptedTC = acceptedTC;
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }

    public OmnitureDetails getOmnitureDetails() {
        return omnitureDetails;
    }

    public boolean hasAcceptedTermsAndConditions() {
        return acceptedTC;
    }




}
