/*
 * Accepts a string only when it is empty or only whitespace after trim; the factory uses it as a
 * precondition to choose which values to skip.
 */
package com.jalvirix.delhaize.common.validation.fast_and_easy.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalvirix.delhaize.common.validation.Validator;

/**
 * This class can check if a string is empty.
 */
public class EmptyValidator implements Validator<String> {
    private String errorMessage;

    /**
     * This form leaves errorMessage null, so getErrorMessage returns null.
     */
    public EmptyValidator() {
    }

    public EmptyValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean isValid(@NonNull String value) {
        return value.trim().isEmpty();
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
