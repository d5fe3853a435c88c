/*
 * Accepts a string that is not empty after trim, e.g. " a " passes and "  " fails.
 */
package com.jalvirix.delhaize.common.validation.fast_and_easy.base;

import android.support.annotation.NonNull;

import com.jalvirix.delhaize.common.validation.Validator;

/**
 * This class can check if a string is not empty.
 */
public class NotEmptyValidator implements Validator<String> {
    private String errorMessage;

    /**
     * Without a message, getErrorMessage returns null.
     */
    public NotEmptyValidator() {
    }

    public NotEmptyValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean isValid(@NonNull String value) {
        return !value.trim().isEmpty();
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
