/*
 * Validates a phone number's length by country. The country is chosen by comparing the configured
 * prefix with country-code string resources on each call. A matched country sets both the allowed
 * length range and that country's error message, and the message is cleared again when the value
 * passes. Length is a plain character count, so any character, not just digits, counts.
 */
package com.jalvirix.delhaize.common.validation;

import android.support.annotation.NonNull;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.StringProvider;

/**
 * Provides validation for phone number fields based on the country of the phone prefix.
 */
public class PhoneNumberValidator extends BasePhoneNumberValidator {

    /**
     * Constructs a phone number field validator, with a specific phone prefix.
     *
     * @param stringProvider provides string resources.
     * @param phonePrefix phone prefix for a given country.
     */
    public PhoneNumberValidator(@NonNull StringProvider stringProvider,
                                @NonNull String phonePrefix) {
        super(stringProvider, phonePrefix);
    }

    @Override
    public boolean isValid(@NonNull String value) {
        // If the prefix matches no branch, the result is false and errorMessage is left as it was:
        // null, or the message from an earlier call.
        boolean valid = false;
        int phoneLength = value.length();

        // Belgium
        if (phonePrefix.equals(stringProvider.getString(R.string.mobile_code_belgium))) {
            // Allowed lengths are 8–10 for Belgium, 5–11 for Luxembourg, exactly 10 for France,
            // and 11–12 for Germany. The second France code also requires exactly 10 and reuses
            // the France message.
            valid = phoneLength > 7 && phoneLength < 11;
            errorMessage = stringProvider.getString(R.string.mobile___formvalidation___phone___belgium);
        }
        // Luxembourg
        else if (phonePrefix.equals(stringProvider.getString(R.string.mobile_code_luxembourg))) {
            valid = phoneLength > 4 && phoneLength < 12;
            errorMessage = stringProvider.getString(R.string.mobile___formvalidation___phone___luxembourg);
        }
        // France
        else if (phonePrefix.equals(stringProvider.getString(R.string.mobile_code_france))) {
            valid = phoneLength == 10;
            errorMessage = stringProvider.getString(R.string.mobile___formvalidation___phone___france);
        }
        // Germany
        else if (phonePrefix.equals(stringProvider.getString(R.string.mobile_code_germany))) {
            valid = phoneLength > 10 && phoneLength < 13;
            errorMessage = stringProvider.getString(R.string.mobile___formvalidation___phone___germany);
        }
        else if (phonePrefix.equals(stringProvider.getString(R.string.mobile_code_france1))) {
            valid = phoneLength == 10;
            errorMessage = stringProvider.getString(R.string.mobile___formvalidation___phone___france);
        }

        // The error message is set before validity is known, so it must be cleared here, or
        // getErrorMessage would return a message for a valid value.
        if (valid) {
            errorMessage = null;
        }

        return valid;
    }

}
