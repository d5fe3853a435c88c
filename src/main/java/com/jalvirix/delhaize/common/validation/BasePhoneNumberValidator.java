package com.jalvirix.delhaize.common.validation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalvirix.delhaize.common.utils.StringProvider;

/**
 * Provides base validation for phone number fields.
 */
public abstract class BasePhoneNumberValidator implements Validator<String> {

    protected final StringProvider stringProvider;
    protected final String phonePrefix;
    /**
     * Set by subclasses inside isValid; stays null until isValid has run, which getErrorMessage
     * reports as no error.
     */
    protected String errorMessage;

    /**
     * Constructs a phone number field validator, with a specific phone prefix.
     *
     * @param stringProvider provides string resources.
     * @param phonePrefix phone prefix for a given country.
     */
    public BasePhoneNumberValidator(@NonNull StringProvider stringProvider,
                                    @NonNull String phonePrefix) {
        this.stringProvider = stringProvider;
        this.phonePrefix = phonePrefix;
    }

    @Override
    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

}
