/*
 * Jackson fills the list from the paymentMethods key. The getter returns that list itself, which
 * is null when the key is absent.
 */
package com.jalvirix.delhaize.common.olp.network.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The payment methods the shop accepts.
 */
public class PaymentMethodsResponse {

    @JsonProperty("paymentMethods")
    private List<PaymentMethod> paymentMethods;

    public PaymentMethodsResponse() {
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }
}
