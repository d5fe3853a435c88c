/*
 * Exception that reports a failed rule by its rule name and reason code. No message is passed to
 * RuntimeException, so getMessage() returns null and callers must read both values through the
 * getters.
 */
package com.jalvirix.delhaize.common.network.exception;

public class RuleValidationException extends RuntimeException {

    private String ruleName;

    private String reasonCode;

    public RuleValidationException(String ruleName, String reasonCode) {
        this.ruleName = ruleName;
        this.reasonCode = reasonCode;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

}
