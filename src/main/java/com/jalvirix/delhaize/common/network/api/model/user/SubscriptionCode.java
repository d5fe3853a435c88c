/*
 * Groups the string values a subscription code can take in JSON as constants of a source-retained
 * annotation. The annotation is left out of class files, while each constant is a compile-time
 * string that callers compare against.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation to wrap the possible Json values of subscription codes.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SubscriptionCode {

    /**
     * Each constant's value is spelled exactly like its own name, so the Java name and the JSON
     * text match one for one.
     */
    String MARKETING_COMMUNICATIONS = "MARKETING_COMMUNICATIONS";

    String OPTIN_EMAIL_DWW = "OPTIN_EMAIL_DWW";

    String WINE_WORLD = "WINE_WORLD";

    String MY_DELHAIZE = "MY_DELHAIZE";

    String EMAIL_LOYALTY = "EMAIL_LOYALTY";

    String OPTIN_EMAIL_FOTONEWS = "OPTIN_EMAIL_FOTONEWS";

    String SMS_MARKETING = "SMS_MARKETING";

    String DELHAIZE_DIRECT = "DELHAIZE_DIRECT";

    String PERSONALIZED_OFFERS = "PERSONALIZED_OFFERS";

    String OPTIN_EZINE = "OPTIN_EZINE";

    String OPT_OUT_GENERAL = "OPT_OUT_GENERAL";
}
