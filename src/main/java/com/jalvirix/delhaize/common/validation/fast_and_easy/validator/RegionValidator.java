/*
 * Accepts a Region only when it is non-null and has a non-empty iso code. The error message is set
 * at construction.
 */
package com.jalvirix.delhaize.common.validation.fast_and_easy.validator;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.validation.Validator;

/**
 * Validator implementation for validation {@link Region}
 * On valid isocode is not null or empty
 */
public class RegionValidator implements Validator<Region> {

    private String errorMessage;

    public RegionValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean isValid(Region region) {
        // TextUtils.isEmpty treats null and "" alike, so a region with a null iso code fails here.
        return (region != null && !TextUtils.isEmpty(region.getIsoCode()));
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
