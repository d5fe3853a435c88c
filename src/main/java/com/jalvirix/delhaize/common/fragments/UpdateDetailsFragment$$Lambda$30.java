/*
 * Implements OnValidCallback for UpdateDetailsFragment by forwarding the captured fragment to the
 * static _lambda$initAreaValidationField$30 method each time onValid fires.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnValidCallback;

final class UpdateDetailsFragment$$Lambda$30 implements OnValidCallback {
    private final UpdateDetailsFragment arg$1;

    private UpdateDetailsFragment$$Lambda$30(UpdateDetailsFragment updateDetailsFragment) {
        // The field is final, so the listener always targets the fragment it was built for.
        this.arg$1 = updateDetailsFragment;
    }

    public static OnValidCallback lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$30(updateDetailsFragment);
    }

    @Override
    public void onValid() {
        UpdateDetailsFragment._lambda$initAreaValidationField$30(this.arg$1);
    }
}
