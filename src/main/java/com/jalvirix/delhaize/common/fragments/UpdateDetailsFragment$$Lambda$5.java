/*
 * Wraps an UpdateDetailsFragment and a GetUserDetailsCompleteEvent in a Runnable, so the event can
 * be handled through the static _lambda$userDetailsComplete$4 method by a call that takes no
 * arguments.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;

final class UpdateDetailsFragment$$Lambda$5 implements Runnable {
    private final UpdateDetailsFragment arg$1;
    private final GetUserDetailsCompleteEvent arg$2;

    private UpdateDetailsFragment$$Lambda$5(UpdateDetailsFragment updateDetailsFragment, GetUserDetailsCompleteEvent getUserDetailsCompleteEvent) {
        this.arg$1 = updateDetailsFragment;
        this.arg$2 = getUserDetailsCompleteEvent;
    }

    public static Runnable lambdaFactory$(UpdateDetailsFragment updateDetailsFragment, GetUserDetailsCompleteEvent getUserDetailsCompleteEvent) {
        return new UpdateDetailsFragment$$Lambda$5(updateDetailsFragment, getUserDetailsCompleteEvent);
    }

    @Override
    public void run() {
        // Both values were fixed by lambdaFactory$, so running this more than once repeats the
        // same call.
        UpdateDetailsFragment._lambda$userDetailsComplete$4(this.arg$1, this.arg$2);
    }
}
