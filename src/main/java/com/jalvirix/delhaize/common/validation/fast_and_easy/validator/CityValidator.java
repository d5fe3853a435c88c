/*
 * Accepts a City only when it is non-null and has a non-empty iso code. The error message is set
 * at construction.
 */
package com.jalvirix.delhaize.common.validation.fast_and_easy.validator;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.network.api.model.user.City;
import com.jalvirix.delhaize.common.validation.Validator;

/**
 * Validator implementation for validation {@link City}
 * On valid isocode is not null or empty
 */
public class CityValidator implements Validator<City> {

    private String errorMessage;

    public CityValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean isValid(City city) {
        // TextUtils.isEmpty treats null and "" alike, so a city with a null iso code fails here.
        return (city != null && !TextUtils.isEmpty(city.getIsoCode()));
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
