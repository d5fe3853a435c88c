/*
 * Runnable that keeps an UpdateDetailsFragment and, when run, passes it to
 * UpdateDetailsFragment._lambda$duplicateUserError$7; the constructor is private, so instances
 * come from create.
 */
package com.jalvirix.delhaize.common.fragments;

final class DuplicateUserErrorTask implements Runnable {

    private final UpdateDetailsFragment fragment;


    private DuplicateUserErrorTask(final UpdateDetailsFragment fragment) {
        this.fragment = fragment;
    }


    public static Runnable create(final UpdateDetailsFragment fragment) {
        return new DuplicateUserErrorTask(fragment);
    }


    @Override
    public void run() {
        UpdateDetailsFragment._lambda$duplicateUserError$7(fragment);
    }
}
