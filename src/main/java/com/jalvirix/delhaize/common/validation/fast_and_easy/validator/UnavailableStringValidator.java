package com.jalvirix.delhaize.common.validation.fast_and_easy.validator;

import android.support.annotation.Nullable;

import com.jalvirix.delhaize.common.validation.Validator;

/**
 * Validator for fields that have unavailable value, for example, spinner with default selection
 * "Select title". That means, that valid fields should only differ from this String value
 */
public class UnavailableStringValidator implements Validator<String> {

    private String errorMessage;
    private String unavailableString;

    public UnavailableStringValidator(String errorMessage, String unavailableString) {
        this.errorMessage = errorMessage;
        this.unavailableString = unavailableString;
    }

    @Override
    public boolean isValid(String str) {
        // The comparison is exact and case-sensitive. With "Select title" as the unavailable
        // value, "select title" would pass.
        return !str.equals(unavailableString);
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
