/*
 * Wraps an UpdateDetailsFragment and a SupportCountriesCompleteEvent in a Runnable. Running it
 * forwards both to the static _lambda$onGetSupportedCountriesCompleteEvent$16 handler, and the
 * pair is fixed when lambdaFactory$ is called.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.network.otto.user.SupportCountriesCompleteEvent;

final class UpdateDetailsFragment$$Lambda$16 implements Runnable {
    private final UpdateDetailsFragment arg$1;
    private final SupportCountriesCompleteEvent arg$2;

    private UpdateDetailsFragment$$Lambda$16(UpdateDetailsFragment updateDetailsFragment, SupportCountriesCompleteEvent supportCountriesCompleteEvent) {
        this.arg$1 = updateDetailsFragment;
        this.arg$2 = supportCountriesCompleteEvent;
    }

    /**
     * Each call returns a new instance, so separate events never share a Runnable.
     */
    public static Runnable lambdaFactory$(UpdateDetailsFragment updateDetailsFragment, SupportCountriesCompleteEvent supportCountriesCompleteEvent) {
        return new UpdateDetailsFragment$$Lambda$16(updateDetailsFragment, supportCountriesCompleteEvent);
    }

    @Override
    public void run() {
        UpdateDetailsFragment._lambda$onGetSupportedCountriesCompleteEvent$16(this.arg$1, this.arg$2);
    }
}
