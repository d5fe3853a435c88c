package com.jalvirix.delhaize.common.validation.fast_and_easy.callback;

/**
 * This callback is executed when field contains a valid value.
 */
public interface OnValidCallback {
    /**
     * This runs only after the validator accepts a value that is not null.
     */
    void onValid();
}
