/*
 * Wraps an UpdateDetailsFragment and an UpdateUserDetailsCompleteEvent in a Runnable. run passes
 * both to the static _lambda$userDetailsUpdated$5 method, the fragment first and the event second.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.network.otto.user.UpdateUserDetailsCompleteEvent;

final class UpdateDetailsFragment$$Lambda$6 implements Runnable {
    private final UpdateDetailsFragment arg$1;
    private final UpdateUserDetailsCompleteEvent arg$2;

    private UpdateDetailsFragment$$Lambda$6(UpdateDetailsFragment updateDetailsFragment, UpdateUserDetailsCompleteEvent updateUserDetailsCompleteEvent) {
        this.arg$1 = updateDetailsFragment;
        this.arg$2 = updateUserDetailsCompleteEvent;
    }

    public static Runnable lambdaFactory$(UpdateDetailsFragment updateDetailsFragment, UpdateUserDetailsCompleteEvent updateUserDetailsCompleteEvent) {
        // Each call builds a new Runnable bound to the given pair, and nothing is shared between
        // instances.
        return new UpdateDetailsFragment$$Lambda$6(updateDetailsFragment, updateUserDetailsCompleteEvent);
    }

    @Override
    public void run() {
        UpdateDetailsFragment._lambda$userDetailsUpdated$5(this.arg$1, this.arg$2);
    }
}
