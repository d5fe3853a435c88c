/*
 * Routes a view click to AddressEditFragment's first static click handler, passing the fragment
 * captured by create and the clicked view; the listener holds no other state.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import android.view.View;

final class AddressEditClickListener implements View.OnClickListener {
    private final AddressEditFragment fragment;

    private AddressEditClickListener(AddressEditFragment fragment) {
        this.fragment = fragment;
    }
    public static View.OnClickListener create(AddressEditFragment fragment) {
        return new AddressEditClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        AddressEditFragment.handleInitListenersClick(fragment, view);
    }
}
