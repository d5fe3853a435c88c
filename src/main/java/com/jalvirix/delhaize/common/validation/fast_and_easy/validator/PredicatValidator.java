package com.jalvirix.delhaize.common.validation.fast_and_easy.validator;

import android.support.annotation.Nullable;

import com.jalvirix.delhaize.common.validation.Validator;

/**
 * Default impletentation of {@link Validator}, that takes error message and {@link Predicat}
 * for checking validity of value of the field
 * @param <T> - type of field to validate
 */
public class PredicatValidator<T> implements Validator<T> {

    private final Predicat<T> predicat;
    private final String error;

    public PredicatValidator(Predicat<T> predicat, String errorMessage) {
        this.predicat = predicat;
        this.error = errorMessage;
    }

    @Override
    public boolean isValid(T t) {
        // Validity comes entirely from the predicate. The message is fixed at construction and
        // returned whatever the result.
        return predicat.isValid(t);
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return error;
    }
}
