package com.jalvirix.delhaize.common.utils;

import android.widget.TextView;

/**
 * Hooks for styling promotion texts; both leave the view unchanged here.
 */
public class SpecificViewUtils {

    public static void applyPromoForMembersStyle(TextView promoDetailsTextView) {
        // default implementation does nothing
    }

    public static void applyPromoStyle(TextView promoDetailsTextView) {
        // default implementation does nothing
    }

}
