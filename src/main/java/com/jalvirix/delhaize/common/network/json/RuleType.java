/*
 * String constants naming the accepted rule types, kept only in source so that @RuleType arguments
 * can be checked.
 */
package com.jalvirix.delhaize.common.network.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RuleType {

    String LEGAL_AGE = "legalAge";
    String MOBILE_NOTIFICATION = "mobileNotification";
}
