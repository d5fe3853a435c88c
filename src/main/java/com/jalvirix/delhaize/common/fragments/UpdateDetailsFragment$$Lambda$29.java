/*
 * Implements OnInvalidCallback by passing the captured UpdateDetailsFragment and the validator's
 * String to the static _lambda$initAreaValidationField$29 method.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnInvalidCallback;

final class UpdateDetailsFragment$$Lambda$29 implements OnInvalidCallback {
    private final UpdateDetailsFragment arg$1;

    private UpdateDetailsFragment$$Lambda$29(UpdateDetailsFragment updateDetailsFragment) {
        this.arg$1 = updateDetailsFragment;
    }

    public static OnInvalidCallback lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$29(updateDetailsFragment);
    }

    @Override
    public void onInvalid(String str) {
        // The String is forwarded as received, with no check for null or empty values.
        UpdateDetailsFragment._lambda$initAreaValidationField$29(this.arg$1, str);
    }
}
