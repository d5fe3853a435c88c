/*
 * Implements OnSkipCallback for UpdateDetailsFragment: onSkip forwards the fragment captured at
 * creation to the static _lambda$initCityValidationField$27 method and returns nothing.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnSkipCallback;

final class UpdateDetailsFragment$$Lambda$27 implements OnSkipCallback {
    private final UpdateDetailsFragment arg$1;

    private UpdateDetailsFragment$$Lambda$27(UpdateDetailsFragment updateDetailsFragment) {
        this.arg$1 = updateDetailsFragment;
    }

    /**
     * Returns a new listener each time, even for the same fragment.
     */
    public static OnSkipCallback lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$27(updateDetailsFragment);
    }

    @Override
    public void onSkip() {
        UpdateDetailsFragment._lambda$initCityValidationField$27(this.arg$1);
    }
}
