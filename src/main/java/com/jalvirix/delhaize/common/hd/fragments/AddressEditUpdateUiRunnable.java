/*
 * Wraps a deferred call to AddressEditFragment's static UI-update handler as a Runnable holding
 * only the target fragment, so the update happens whenever the Runnable is run.
 */
package com.jalvirix.delhaize.common.hd.fragments;

final class AddressEditUpdateUiRunnable implements Runnable {
    private final AddressEditFragment fragment;
    private AddressEditUpdateUiRunnable(AddressEditFragment fragment) {
        this.fragment = fragment;
    }
    public static Runnable create(AddressEditFragment fragment) {
        return new AddressEditUpdateUiRunnable(fragment);
    }
    @Override
    public void run() {
        AddressEditFragment.handleUpdateUI(fragment);
    }
}
