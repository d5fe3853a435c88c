/*
 * Provides a Predicat backed by UpdateDetailsFragment: isValid casts its input to String and
 * returns whatever _lambda$initAddressValidationField$23 returns for the captured fragment and
 * that String.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.Predicat;

final class UpdateDetailsFragment$$Lambda$23 implements Predicat {
    private final UpdateDetailsFragment arg$1;

    private UpdateDetailsFragment$$Lambda$23(UpdateDetailsFragment updateDetailsFragment) {
        this.arg$1 = updateDetailsFragment;
    }

    public static Predicat lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$23(updateDetailsFragment);
    }

    @Override
    public boolean isValid(Object obj) {
        // A null input passes the cast and reaches the handler as null.
        return UpdateDetailsFragment._lambda$initAddressValidationField$23(this.arg$1, (String) obj);
    }
}
