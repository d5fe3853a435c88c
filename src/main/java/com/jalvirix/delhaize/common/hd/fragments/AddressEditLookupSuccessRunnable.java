/*
 * Defers a call to AddressEditFragment's static lookup-success handler until the Runnable is run,
 * carrying just the fragment bound by create and no lookup data.
 */
package com.jalvirix.delhaize.common.hd.fragments;

final class AddressEditLookupSuccessRunnable implements Runnable {
    private final AddressEditFragment fragment;
    private AddressEditLookupSuccessRunnable(AddressEditFragment fragment) {
        this.fragment = fragment;
    }
    public static Runnable create(AddressEditFragment fragment) {
        return new AddressEditLookupSuccessRunnable(fragment);
    }
    @Override
    public void run() {
        AddressEditFragment.handleAddressLookupSuccess(fragment);
    }
}
