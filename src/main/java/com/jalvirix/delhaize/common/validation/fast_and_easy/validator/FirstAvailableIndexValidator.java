package com.jalvirix.delhaize.common.validation.fast_and_easy.validator;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalvirix.delhaize.common.validation.Validator;

/**
 * Base validator implementation for validation subtype of {@link android.widget.AdapterView}
 * On successful validation the field cannot be smaller, then provided value.
 * Mostly it is needed for detecting a situation, when the first element was pointed as selected
 */
public class FirstAvailableIndexValidator implements Validator<Integer> {

    private int firstAvailableIndex;
    private String errorMessage;

    /**
     * Built this way, getErrorMessage returns null.
     */
    public FirstAvailableIndexValidator(int firstAvailableIndex) {
        this.firstAvailableIndex = firstAvailableIndex;
    }

    public FirstAvailableIndexValidator(String errorMessage, int firstAvailableIndex) {
        this.errorMessage = errorMessage;
        this.firstAvailableIndex = firstAvailableIndex;
    }

    @Override
    public boolean isValid(@NonNull Integer integer) {
        // Valid when the index is at least the first available one. For example, with 1, index 0
        // fails and index 1 passes.
        return integer >= firstAvailableIndex;
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
