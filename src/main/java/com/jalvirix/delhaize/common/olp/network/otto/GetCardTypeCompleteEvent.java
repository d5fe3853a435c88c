/*
 * Carries the payment-method list from a finished card-type lookup to bus subscribers, handing
 * back the same list reference it was given.
 */
package com.jalvirix.delhaize.common.olp.network.otto;

import com.jalvirix.delhaize.common.olp.network.model.PaymentMethod;

import java.util.List;

public class GetCardTypeCompleteEvent {

    private List<PaymentMethod> paymentMethods;

    public GetCardTypeCompleteEvent(List<PaymentMethod> paymentMethods){
        this.paymentMethods = paymentMethods;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

}
