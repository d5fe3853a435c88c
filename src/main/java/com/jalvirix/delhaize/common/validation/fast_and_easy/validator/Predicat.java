package com.jalvirix.delhaize.common.validation.fast_and_easy.validator;

/**
 * Interface, which implements boolean function. It is necessary for passing
 * different validations on-the-fly without creating new implementation of {@link Validator}
 */
public interface Predicat<T> {
    /**
     * Returns true when the value passes. PredicatValidator delegates to it directly.
     */
    boolean isValid(T value);
}
