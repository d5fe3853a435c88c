/*
 * Runnable that keeps an UpdateDetailsFragment and, when run, passes it to
 * UpdateDetailsFragment._lambda$phoneNumberExistsError$8; the constructor is private, so instances
 * come from create.
 */
package com.jalvirix.delhaize.common.fragments;

final class PhoneNumberExistsErrorTask implements Runnable {

    private final UpdateDetailsFragment fragment;


    private PhoneNumberExistsErrorTask(final UpdateDetailsFragment fragment) {
        this.fragment = fragment;
    }


    public static Runnable create(final UpdateDetailsFragment fragment) {
        return new PhoneNumberExistsErrorTask(fragment);
    }


    @Override
    public void run() {
        UpdateDetailsFragment._lambda$phoneNumberExistsError$8(fragment);
    }
}
