/*
 * Implements OnInvalidCallback for UpdateDetailsFragment: onInvalid passes the captured fragment
 * and the validator's String to the static _lambda$initCityValidationField$25 method.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnInvalidCallback;

final class UpdateDetailsFragment$$Lambda$25 implements OnInvalidCallback {
    private final UpdateDetailsFragment arg$1;

    private UpdateDetailsFragment$$Lambda$25(UpdateDetailsFragment updateDetailsFragment) {
        this.arg$1 = updateDetailsFragment;
    }

    public static OnInvalidCallback lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$25(updateDetailsFragment);
    }

    @Override
    public void onInvalid(String str) {
        // The fragment is captured once, while the String changes with each call.
        UpdateDetailsFragment._lambda$initCityValidationField$25(this.arg$1, str);
    }
}
