/*
 * Turns a call to UpdateDetailsFragment's static _lambda$unknownError$12 method into a Runnable:
 * the factory captures the fragment, and run forwards it unchanged each time.
 */
package com.jalvirix.delhaize.common.fragments;

final class UpdateDetailsFragment$$Lambda$13 implements Runnable {
    private final UpdateDetailsFragment arg$1;

    private UpdateDetailsFragment$$Lambda$13(UpdateDetailsFragment updateDetailsFragment) {
        this.arg$1 = updateDetailsFragment;
    }

    public static Runnable lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$13(updateDetailsFragment);
    }

    @Override
    public void run() {
        UpdateDetailsFragment._lambda$unknownError$12(this.arg$1);
    }
}
