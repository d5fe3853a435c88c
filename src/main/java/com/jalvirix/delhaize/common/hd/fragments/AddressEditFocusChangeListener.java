/*
 * Forwards a view's focus change to AddressEditFragment's static handler, passing the fragment
 * bound by create, the view whose focus changed and whether that view now has focus.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import android.view.View;

final class AddressEditFocusChangeListener implements View.OnFocusChangeListener {
    private final AddressEditFragment fragment;
    private AddressEditFocusChangeListener(AddressEditFragment fragment) {
        this.fragment = fragment;
    }
    public static View.OnFocusChangeListener create(AddressEditFragment fragment) {
        return new AddressEditFocusChangeListener(fragment);
    }
    @Override
    public void onFocusChange(View view, boolean b) {
        AddressEditFragment.handleInitListenersFocusChange(fragment, view, b);
    }
}
