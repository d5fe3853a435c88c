/*
 * Provides a Predicat for City values: isValid casts its argument to City and returns the result
 * of the static _lambda$initCityValidationField$24 method for the captured fragment.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.network.api.model.user.City;
import com.jalvirix.delhaize.common.validation.fast_and_easy.validator.Predicat;

final class UpdateDetailsFragment$$Lambda$24 implements Predicat {
    private final UpdateDetailsFragment arg$1;

    private UpdateDetailsFragment$$Lambda$24(UpdateDetailsFragment updateDetailsFragment) {
        this.arg$1 = updateDetailsFragment;
    }

    public static Predicat lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$24(updateDetailsFragment);
    }

    @Override
    public boolean isValid(Object obj) {
        // Anything other than a City or null throws ClassCastException before the handler runs.
        return UpdateDetailsFragment._lambda$initCityValidationField$24(this.arg$1, (City) obj);
    }
}
