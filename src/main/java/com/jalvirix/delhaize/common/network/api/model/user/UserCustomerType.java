package com.jalvirix.delhaize.common.network.api.model.user;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation to wrap the possible Json values of the customer type.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UserCustomerType {
    /**
     * Values are compared case-sensitively with the JSON text. isBusiness tests against COMPANY.
     */
    String INDIVIDUAL = "Individual";
    String COMPANY = "Company";
}
