/*
 * Holds one UpdateDetailsFragment and, when run, passes it to the static
 * _lambda$requestTimeoutError$11 method, turning that call into a Runnable that takes no
 * arguments.
 */
package com.jalvirix.delhaize.common.fragments;

final class UpdateDetailsFragment$$Lambda$12 implements Runnable {
    private final UpdateDetailsFragment arg$1;

    private UpdateDetailsFragment$$Lambda$12(UpdateDetailsFragment updateDetailsFragment) {
        this.arg$1 = updateDetailsFragment;
    }

    public static Runnable lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$12(updateDetailsFragment);
    }

    @Override
    public void run() {
        UpdateDetailsFragment._lambda$requestTimeoutError$11(this.arg$1);
    }
}
