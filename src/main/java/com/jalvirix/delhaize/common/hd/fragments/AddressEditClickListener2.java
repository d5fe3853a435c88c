/*
 * Sends a view click, with the fragment captured by create, to AddressEditFragment's second static
 * click handler, so views wired with this listener reach a different handler method than the other
 * click listeners.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import android.view.View;

final class AddressEditClickListener2 implements View.OnClickListener {
    private final AddressEditFragment fragment;

    private AddressEditClickListener2(AddressEditFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(AddressEditFragment fragment) {
        return new AddressEditClickListener2(fragment);
    }

    @Override
    public void onClick(View view) {
        AddressEditFragment.handleInitListenersClick2(fragment, view);
    }
}
