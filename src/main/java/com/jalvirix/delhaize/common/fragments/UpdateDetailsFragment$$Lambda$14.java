/*
 * Defers handling of a ValidateCompanyVATCompleteEvent to UpdateDetailsFragment by wrapping the
 * fragment and the event in a Runnable. lambdaFactory$ fixes both values, and run hands them to a
 * static handler on the fragment class.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.network.otto.user.ValidateCompanyVATCompleteEvent;

final class UpdateDetailsFragment$$Lambda$14 implements Runnable {
    private final UpdateDetailsFragment arg$1;
    private final ValidateCompanyVATCompleteEvent arg$2;

    private UpdateDetailsFragment$$Lambda$14(UpdateDetailsFragment updateDetailsFragment, ValidateCompanyVATCompleteEvent validateCompanyVATCompleteEvent) {
        this.arg$1 = updateDetailsFragment;
        // Both fields are final, so the event seen by run is always the one given at creation.
        this.arg$2 = validateCompanyVATCompleteEvent;
    }

    public static Runnable lambdaFactory$(UpdateDetailsFragment updateDetailsFragment, ValidateCompanyVATCompleteEvent validateCompanyVATCompleteEvent) {
        return new UpdateDetailsFragment$$Lambda$14(updateDetailsFragment, validateCompanyVATCompleteEvent);
    }

    @Override
    public void run() {
        UpdateDetailsFragment._lambda$onValidateCompanyVATCompleteEvent$13(this.arg$1, this.arg$2);
    }
}
