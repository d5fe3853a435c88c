package com.jalvirix.delhaize.common.validation.fast_and_easy.callback;

/**
 * This callback is executed when field value don't need to be checked
 * {@link com.jalvirix.delhaize.common.validation.fast_and_easy.OptionalValidationField}
 */
public interface OnSkipCallback {
    /**
     * This runs in place of the valid and invalid callbacks, and the field counts as valid.
     */
    void onSkip();
}
