/*
 * Holds four final strings, the bank request data, payment session id, issuer URL and term URL,
 * which are set together in the constructor and only read afterwards.
 */
package com.jalvirix.delhaize.common.network.otto.olp;

public class SecurePaymentRequired {
    private final String bankRequestData;
    private final String paymentSessionId;
    private final String issuerUrl;
    private final String termUrl;

    /**
     * Arguments are stored as given, with no null or format checks, so each getter returns exactly
     * what the caller passed.
     */
    public SecurePaymentRequired(String bankRequestData, String paymentSessionId, String issuerUrl, String termUrl) {
        this.bankRequestData = bankRequestData;
        this.paymentSessionId = paymentSessionId;
        this.issuerUrl = issuerUrl;
        this.termUrl = termUrl;
    }

    public String getBankRequestData() {
        return bankRequestData;
    }

    public String getPaymentSessionId() {
        return paymentSessionId;
    }

    public String getIssuerUrl() {
        return issuerUrl;
    }

    public String getTermUrl() {
        return termUrl;
    }
}
