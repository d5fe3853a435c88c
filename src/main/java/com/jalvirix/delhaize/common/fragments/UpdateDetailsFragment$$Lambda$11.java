/*
 * Packages a call to UpdateDetailsFragment's static _lambda$noInternetError$10 handler as a
 * Runnable, capturing both the fragment and the NoInternetErrorEvent at creation time so run needs
 * no arguments.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;

final class UpdateDetailsFragment$$Lambda$11 implements Runnable {
    private final UpdateDetailsFragment arg$1;
    private final NoInternetErrorEvent arg$2;

    private UpdateDetailsFragment$$Lambda$11(UpdateDetailsFragment updateDetailsFragment, NoInternetErrorEvent noInternetErrorEvent) {
        this.arg$1 = updateDetailsFragment;
        this.arg$2 = noInternetErrorEvent;
    }

    public static Runnable lambdaFactory$(UpdateDetailsFragment updateDetailsFragment, NoInternetErrorEvent noInternetErrorEvent) {
        return new UpdateDetailsFragment$$Lambda$11(updateDetailsFragment, noInternetErrorEvent);
    }

    @Override
    public void run() {
        // Uses the event captured by lambdaFactory$, so each instance replays one fixed event.
        UpdateDetailsFragment._lambda$noInternetError$10(this.arg$1, this.arg$2);
    }
}
