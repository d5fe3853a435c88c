/*
 * Holds one value and checks it with a Validator, reporting the outcome through callbacks: onValid
 * on success, or onInvalid with the validator's error message on failure. A value is given with
 * setValue before checkAndMarkField is called. A null value is reported invalid without calling
 * the validator. Instances come from Builder, whose build passes the three collected parts to the
 * package-private constructor.
 */
package com.jalvirix.delhaize.common.validation.fast_and_easy;

import com.jalvirix.delhaize.common.validation.Validator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnInvalidCallback;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnValidCallback;

/**
 * This class can check the content of a field using the {@link Validator}
 */
public class ValidationField<V> {

    private Validator<V> validator;
    private OnValidCallback onValidCallback;
    private OnInvalidCallback onInvalidCallback;
    /**
     * Protected so subclasses can test the value before deciding whether to call checkAndMark.
     */
    protected V value;

    ValidationField(
            Validator<V> validator,
            OnValidCallback onValidCallback,
            OnInvalidCallback onInvalidCallback) {
        this.onValidCallback = onValidCallback;
        this.onInvalidCallback = onInvalidCallback;
        this.validator = validator;
    }

    public void setValue(V value) {
        this.value = value;
    }

    public void setValidator(Validator<V> validator) {
        this.validator = validator;
    }

    public boolean checkAndMarkField() {
        boolean result;
        // Null is caught here, so validator.isValid is only called with a non-null value on this
        // path.
        if (value == null) {
            onInvalidCallback.onInvalid(validator.getErrorMessage());
            result = false;
        } else {
            result = checkAndMark();
        }
        return result;
    }

    /**
     * Shared with subclasses: runs the validator on the current value and fires exactly one of the
     * two callbacks.
     */
    protected boolean checkAndMark() {
        final boolean isValid = validator.isValid(value);
        if (!isValid) {
            onInvalidCallback.onInvalid(validator.getErrorMessage());
        } else {
            onValidCallback.onValid();
        }
        return isValid;
    }

    public static class Builder<V> {
        protected Validator<V> validator;
        protected OnValidCallback onValidCallback;
        protected OnInvalidCallback onInvalidCallback;

        public Builder<V> setValidator(Validator<V> validator) {
            this.validator = validator;
            return this;
        }

        public Builder<V> setOnValidCallback(OnValidCallback onValidCallback) {
            this.onValidCallback = onValidCallback;
            return this;
        }

        public Builder<V> setOnInvalidCallback(OnInvalidCallback onInvalidCallback) {
            this.onInvalidCallback = onInvalidCallback;
            return this;
        }

        /**
         * Parts not set on the builder stay null; build passes them on unchecked.
         */
        public ValidationField<V> build() {
            return new ValidationField<>(validator, onValidCallback, onInvalidCallback);
        }
    }
}
