/*
 * Wraps one UpdateDetailsFragment in a Runnable whose run calls the static
 * _lambda$userDoesNotExistError$9 method with that fragment, so the call can be handed over as a
 * Runnable.
 */
package com.jalvirix.delhaize.common.fragments;

final class UpdateDetailsFragment$$Lambda$10 implements Runnable {
    private final UpdateDetailsFragment arg$1;

    private UpdateDetailsFragment$$Lambda$10(UpdateDetailsFragment updateDetailsFragment) {
        this.arg$1 = updateDetailsFragment;
    }

    public static Runnable lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$10(updateDetailsFragment);
    }

    @Override
    public void run() {
        UpdateDetailsFragment._lambda$userDoesNotExistError$9(this.arg$1);
    }
}
