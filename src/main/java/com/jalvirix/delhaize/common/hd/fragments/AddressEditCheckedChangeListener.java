/*
 * Forwards a compound button's checked-state change to AddressEditFragment: create binds the
 * fragment, and each toggle passes that fragment, the button that changed and its new checked
 * state to a static handler.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import android.widget.CompoundButton;

final class AddressEditCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final AddressEditFragment fragment;

    private AddressEditCheckedChangeListener(AddressEditFragment fragment) {
        this.fragment = fragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(AddressEditFragment fragment) {
        return new AddressEditCheckedChangeListener(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        AddressEditFragment.handleInitListenersCheckedChange(fragment, compoundButton, b);
    }
}
