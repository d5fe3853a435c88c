/*
 * Runnable that keeps an UpdateDetailsFragment and, when run, passes it to
 * UpdateDetailsFragment._lambda$incorrectPasswordError$6; the constructor is private, so instances
 * come from create.
 */
package com.jalvirix.delhaize.common.fragments;

final class IncorrectPasswordErrorTask implements Runnable {

    private final UpdateDetailsFragment fragment;


    private IncorrectPasswordErrorTask(final UpdateDetailsFragment fragment) {
        this.fragment = fragment;
    }


    public static Runnable create(final UpdateDetailsFragment fragment) {
        return new IncorrectPasswordErrorTask(fragment);
    }


    @Override
    public void run() {
        UpdateDetailsFragment._lambda$incorrectPasswordError$6(fragment);
    }
}
