/*
 * Lists the results a subscriptions update can report, as compile-time string constants on a
 * source-retained annotation. Each value equals its constant name, so a response string can be
 * compared directly against these.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Possible result values of a subscriptions update
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SubsctiptionsResultCode {

    String SUBSCRIPTIONS_UPDATED = "SUBSCRIPTIONS_UPDATED";
    String SERVER_IS_NOT_AVAILABLE = "SERVER_IS_NOT_AVAILABLE";
    String MARKETING_COMMUNICATION_BLOCKED = "MARKETING_COMMUNICATION_BLOCKED";
    String NOT_DELHAIZE_CUSTOMER = "NOT_DELHAIZE_CUSTOMER";
    String ALREADY_SUBSCRIBED = "ALREADY_SUBSCRIBED";
    String DELHAIZE_CUSTOMER = "DELHAIZE_CUSTOMER";
    String PENDING_JOB_EXISTS = "PENDING_JOB_EXISTS";
}
