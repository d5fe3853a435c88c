/*
 * Groups string reason codes as named constants by area (rule validation, order requests, user
 * requests), so code can compare against names rather than literals.
 */
package com.jalvirix.delhaize.common;

public interface ReasonCode {

    interface RulesValidation {
        String INVALID_RULE_NAME = "0016";
        String INVALID_VALUE     = "0028";
    }

    interface OrderRequests {
        String FREEZE_TIME_EXPIRED = "0010";
    }

    interface UserRequests {
        String PHONE_NUMBER_EXISTS = "0029";
    }
}
