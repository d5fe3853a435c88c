/*
 * Provides a Predicat for Region values: isValid casts its input to Region and returns what the
 * static _lambda$initAreaValidationField$28 method gives for the captured fragment and that
 * Region.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.network.api.model.user.Region;
import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.Predicat;

final class UpdateDetailsFragment$$Lambda$28 implements Predicat {
    private final UpdateDetailsFragment arg$1;

    private UpdateDetailsFragment$$Lambda$28(UpdateDetailsFragment updateDetailsFragment) {
        this.arg$1 = updateDetailsFragment;
    }

    public static Predicat lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$28(updateDetailsFragment);
    }

    @Override
    public boolean isValid(Object obj) {
        // An input that is neither a Region nor null throws ClassCastException at this cast.
        return UpdateDetailsFragment._lambda$initAreaValidationField$28(this.arg$1, (Region) obj);
    }
}
