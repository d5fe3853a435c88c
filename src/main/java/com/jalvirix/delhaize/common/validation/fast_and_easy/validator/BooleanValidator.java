package com.jalvirix.delhaize.common.validation.fast_and_easy.validator;

import android.support.annotation.Nullable;

import com.jalvirix.delhaize.common.validation.Validator;

/**
 * Validator implementation to validate Boolean field
 * Returns true if value is true
 */
public class BooleanValidator implements Validator<Boolean> {

    private final String errorMessage;

    public BooleanValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean isValid(Boolean value) {
        // Valid only when the value is true. The stored message is returned whatever the result.
        return value;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
