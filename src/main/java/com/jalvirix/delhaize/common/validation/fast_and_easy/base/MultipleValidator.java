/*
 * Chains validators on one value, stopping at the first failure and exposing that validator's
 * error message.
 */
package com.jalvirix.delhaize.common.validation.fast_and_easy.base;

import android.support.annotation.NonNull;

import com.jalvirix.delhaize.common.validation.Validator;

import java.util.List;

/**
 * Decorator that can be used to execute more {@link Validator} instance in sequence
 * on a field.
 */

public class MultipleValidator<V> implements Validator<V> {


    private List<Validator<V>> validatorCommands;
    /**
     * Set only when a check fails; a later passing call leaves it unchanged.
     */
    private String errorMessage;

    public MultipleValidator(List<Validator<V>> validatorCommands) {
        this.validatorCommands = validatorCommands;
    }

    @Override
    public boolean isValid(@NonNull V value) {
        boolean result = true;
        for (Validator<V> current : validatorCommands) {
            // Order matters: with [A, B] where A fails, B is not run and A's message is kept; an
            // empty list passes.
            if (!current.isValid(value)) {
                errorMessage = current.getErrorMessage();
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
