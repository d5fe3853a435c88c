package com.jalvirix.delhaize.common.validation.fast_and_easy;

/**
 * This class it's just a bean that hold the error message and the regex for a validation
 */
public class RegexValidationInfo {
    /**
     * Both values are final, so an instance cannot change once built.
     */
    public final String error;
    public final String regEx;

    public RegexValidationInfo(String error, String regEx) {
        this.error = error;
        this.regEx = regEx;
    }

}
