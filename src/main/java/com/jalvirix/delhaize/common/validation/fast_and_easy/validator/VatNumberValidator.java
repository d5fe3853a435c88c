/*
 * Validates a VAT number string by passing it to AccountValidationUtils.isVatNumberValid, together
 * with the current country and the countries map given at construction.
 */
package com.jalvirix.delhaize.common.validation.fast_and_easy.validator;

import android.support.annotation.Nullable;

import com.jalvirix.delhaize.common.utils.AccountValidationUtils;
import com.jalvirix.delhaize.common.validation.Validator;

import java.util.Map;

public class VatNumberValidator implements Validator<String> {

    private String errorMessage;
    private String country;
    private Map<String, String> countries;

    public VatNumberValidator(String errorMessage, String country, Map<String, String> countries) {
        this.errorMessage = errorMessage;
        this.country = country;
        this.countries = countries;
    }

    @Override
    public boolean isValid(String value) {
        return AccountValidationUtils.isVatNumberValid(value, country, countries);
    }

    /**
     * Lets the country change after construction. Later isValid calls check against the new
     * country, and the countries map stays the same.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
