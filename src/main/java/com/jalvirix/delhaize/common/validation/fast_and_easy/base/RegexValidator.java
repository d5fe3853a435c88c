/*
 * Accepts a string only if the stored regex matches the whole of it, and returns the fixed error
 * message otherwise.
 */
package com.jalvirix.delhaize.common.validation.fast_and_easy.base;

import android.support.annotation.NonNull;

import com.jalvirix.delhaize.common.validation.Validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class can check a string using a regular expression
 */
public class RegexValidator implements Validator<String> {

    private String errorMessage;
    protected String regex;

    public RegexValidator(String errorMessage, String regex) {
        this.errorMessage = errorMessage;
        this.regex = regex;
    }

    @Override
    public boolean isValid(@NonNull String value) {
        // For example, regex "[0-9]+" accepts "123" but rejects "12a".
        return createMatcher(value).matches();

    }

    /**
     * Compiles the pattern on each call; subclasses use this to apply a different match mode.
     */
    protected Matcher createMatcher(@NonNull String value) {
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(value);
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
