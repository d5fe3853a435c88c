/*
 * Packages a VIESExceptionEvent together with an UpdateDetailsFragment into a Runnable, so the
 * static _lambda$onVIESExceptionEvent$15 handler can be invoked with no arguments.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.network.otto.user.VIESExceptionEvent;

final class UpdateDetailsFragment$$Lambda$15 implements Runnable {
    private final UpdateDetailsFragment arg$1;
    private final VIESExceptionEvent arg$2;

    private UpdateDetailsFragment$$Lambda$15(UpdateDetailsFragment updateDetailsFragment, VIESExceptionEvent vIESExceptionEvent) {
        this.arg$1 = updateDetailsFragment;
        this.arg$2 = vIESExceptionEvent;
    }

    public static Runnable lambdaFactory$(UpdateDetailsFragment updateDetailsFragment, VIESExceptionEvent vIESExceptionEvent) {
        return new UpdateDetailsFragment$$Lambda$15(updateDetailsFragment, vIESExceptionEvent);
    }

    @Override
    public void run() {
        // Passes the fragment first and the event second, matching the handler's parameter order.
        UpdateDetailsFragment._lambda$onVIESExceptionEvent$15(this.arg$1, this.arg$2);
    }
}
