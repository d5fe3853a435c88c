/*
 * Sends a view click, with the fragment captured by create, to AddressEditFragment's third static
 * click handler, so views wired with this listener reach a different handler method than the other
 * click listeners.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import android.view.View;

final class AddressEditClickListener3 implements View.OnClickListener {
    private final AddressEditFragment fragment;

    private AddressEditClickListener3(AddressEditFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(AddressEditFragment fragment) {
        return new AddressEditClickListener3(fragment);
    }

    @Override
    public void onClick(View view) {
        AddressEditFragment.handleInitListenersClick3(fragment, view);
    }
}
