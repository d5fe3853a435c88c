package com.jalvirix.delhaize.common.validation;

import android.support.annotation.Nullable;

/**
 * Provides validation for form fields.
 *
 * @param <T> value type to validate.
 */
public interface Validator<T> {

    /**
     * Checks whether a value is valid.
     *
     * @param value value to check.
     * @return true if the value passes validation, otherwise false.
     */
    boolean isValid(T value);

    /**
     * Gets the error message if the value did not pass validation.
     *
     * @return the appropriate error message or null if the validation
     * has not occurred or the value passed validation.
     */
    @Nullable
    String getErrorMessage();

}
