/*
 * Builds fields wired to default callbacks for an EditText and its error View. Optional fields use
 * an emptiness test as their precondition: a value that is empty or only whitespace is skipped
 * through the skip callback, and anything else goes to the given validator. Mandatory fields run
 * their validator directly.
 */
package com.jalvirix.delhaize.common.validation.fast_and_easy;

import android.view.View;
import android.widget.EditText;

import com.jalvirix.delhaize.common.validation.Validator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.EmptyValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.base.NotEmptyValidator;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.base.DefaultOnInvalidCallback;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.base.DefaultOnSkipCallback;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.base.DefaultOnValidCallback;

/**
 * A factory class that can build a {@link ValidationField}
 */
public class ValidationFieldFactory {
    /**
     * Create a optional field with basic callbacks
     *
     * @param additionalValidator is the validation to do for the field when not empty
     */
    public static OptionalValidationField<String> createOptionalField(EditText input, View error,
                                                                      Validator<String> additionalValidator) {
        // Empty after trim means the optional field is skipped, e.g. "  " is skipped while " a" is
        // validated.
        Validator<String> emptyValidator = new EmptyValidator();
        // Without a validator, NotEmptyValidator is used, and any value reaching it passes because
        // blank values were already skipped.
        if (additionalValidator == null) {
            additionalValidator = new NotEmptyValidator();
        }
        OptionalValidationField.Builder<String> builder = new OptionalValidationField.Builder<>();
        return builder.setPreconditionValidator(emptyValidator)
                .setValidator(additionalValidator)
                .setOnSkipCallback(new DefaultOnSkipCallback(input, error))
                .setOnInvalidCallback(new DefaultOnInvalidCallback(input, error))
                .setOnValidCallback(new DefaultOnValidCallback(input, error))
                .build();
    }

    /**
     * Optional field whose only effect is skipping blank input and marking other input valid.
     */
    public static OptionalValidationField<String> createOptionalField(EditText input, View error) {
        return createOptionalField(input, error, null);
    }


    /**
     * Create a mandatory field with basic callbacks
     */
    public static <T> ValidationField<T> createValidationField(EditText input, View error
            , Validator<T> validator) {
        // There is no skip callback or precondition here, so a null value is reported invalid.
        ValidationField.Builder<T> builder = new ValidationField.Builder<>();
        return builder.setValidator(validator)
                .setOnInvalidCallback(new DefaultOnInvalidCallback(input, error))
                .setOnValidCallback(new DefaultOnValidCallback(input, error))
                .build();
    }
}
