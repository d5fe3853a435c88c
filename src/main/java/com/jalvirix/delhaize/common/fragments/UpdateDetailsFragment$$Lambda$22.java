/*
 * Supplies a Predicat whose isValid answer comes from UpdateDetailsFragment's static
 * _lambda$initPostCodeValidationField$22 method, called with the captured fragment and the checked
 * value.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.Predicat;

final class UpdateDetailsFragment$$Lambda$22 implements Predicat {
    private final UpdateDetailsFragment arg$1;

    private UpdateDetailsFragment$$Lambda$22(UpdateDetailsFragment updateDetailsFragment) {
        this.arg$1 = updateDetailsFragment;
    }

    public static Predicat lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$22(updateDetailsFragment);
    }

    @Override
    public boolean isValid(Object obj) {
        // Because of the cast, any argument that is neither a String nor null throws
        // ClassCastException here.
        return UpdateDetailsFragment._lambda$initPostCodeValidationField$22(this.arg$1, (String) obj);
    }
}
