package com.jalvirix.delhaize.common.validation.fast_and_easy;

import com.jalvirix.delhaize.common.validation.Validator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnInvalidCallback;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnSkipCallback;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnValidCallback;

/**
 * This class encapsulate more information than the super class, so with this class you can check
 * if the field is valid, and if is empty you can choose to skip it or not
 */
public class OptionalValidationField<V> extends ValidationField<V> {

    /**
     * When this holds for the value, the main validator is not run and the field counts as valid.
     */
    private Validator<V> preconditionValidator;
    private OnSkipCallback onSkipCallback;
    /**
     * When true, a null value is skipped instead of being passed to the precondition.
     */
    private boolean nullSafety;

    public OptionalValidationField(Validator<V> validator, OnValidCallback onValidCallback, OnInvalidCallback onInvalidCallback
            , Validator<V> preconditionValidator, OnSkipCallback onSkipCallback, boolean nullSafety) {
        super(validator, onValidCallback, onInvalidCallback);
        this.preconditionValidator = preconditionValidator;
        this.onSkipCallback = onSkipCallback;
        this.nullSafety = nullSafety;
    }

    /**
     * A skipped field returns true and fires only the skip callback, never the valid or invalid
     * one.
     */
    @Override
    public boolean checkAndMarkField() {
        boolean result = true;
        // The precondition is checked before the main validator, so a value it accepts is never
        // validated.
        if ((nullSafety && value == null) || preconditionValidator.isValid(value)) {
            onSkipCallback.onSkip();
        } else {
            // This calls checkAndMark, not super.checkAndMarkField, so the parent's rule that null
            // is invalid does not apply here.
            result = super.checkAndMark();
        }
        return result;
    }

    /**
     * Each inherited setter is overridden to return this Builder type, so chains like
     * setValidator(...).setOnSkipCallback(...) still compile.
     */
    public static class Builder<V> extends ValidationField.Builder<V> {
        private Validator<V> preconditionValidator;
        private OnSkipCallback onSkipCallback;
        /**
         * Null safety is on unless turned off, so an unset value is skipped by default.
         */
        private boolean nullSafety = true;

        /**
         * Set the precondition that, when satisfied, makes the field check be skipped
         */
        public Builder<V> setPreconditionValidator(Validator<V> preconditionValidator) {
            this.preconditionValidator = preconditionValidator;
            return this;
        }

        /**
         * Set the action to do when the field check is skipped
         * @param onSkipCallback is the action to do when the field check is skipped
         */
        public Builder<V> setOnSkipCallback(OnSkipCallback onSkipCallback) {
            this.onSkipCallback = onSkipCallback;
            return this;
        }

        public Builder<V> setNullSafety(boolean nullSafety) {
            this.nullSafety = nullSafety;
            return this;
        }

        @Override
        public Builder<V> setValidator(Validator<V> validator) {
            super.setValidator(validator);
            return this;
        }

        @Override
        public Builder<V> setOnValidCallback(OnValidCallback onValidCallback) {
            super.setOnValidCallback(onValidCallback);
            return this;
        }

        @Override
        public Builder<V> setOnInvalidCallback(OnInvalidCallback onInvalidCallback) {
            super.setOnInvalidCallback(onInvalidCallback);
            return this;
        }

        @Override
        public OptionalValidationField<V> build() {
            return new OptionalValidationField<>(validator, onValidCallback, onInvalidCallback,
                    preconditionValidator, onSkipCallback, nullSafety);
        }
    }
}
