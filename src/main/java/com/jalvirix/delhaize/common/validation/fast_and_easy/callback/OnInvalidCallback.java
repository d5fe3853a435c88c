package com.jalvirix.delhaize.common.validation.fast_and_easy.callback;

/**
 * This callback is executed when a field contains a invalid value
 */
public interface OnInvalidCallback {
    /**
     * The message comes from the validator and may be null if it was built without one.
     */
    void onInvalid(String errorMessage);
}
