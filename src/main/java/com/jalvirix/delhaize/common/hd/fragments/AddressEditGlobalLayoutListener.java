/*
 * Ties a global-layout listener to one fragment and one view fixed at creation. Each time the view
 * tree reports a layout pass, both are forwarded to a static handler on AddressEditFragment, which
 * can happen many times while the listener stays registered.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import android.view.View;
import android.view.ViewTreeObserver;

final class AddressEditGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final AddressEditFragment fragment;
    private final View view;
    private AddressEditGlobalLayoutListener(AddressEditFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }
    public static ViewTreeObserver.OnGlobalLayoutListener create(AddressEditFragment fragment, View view) {
        return new AddressEditGlobalLayoutListener(fragment, view);
    }
    @Override
    public void onGlobalLayout() {
        AddressEditFragment.handleSetSoftKeyboardListener(fragment, view);
    }
}
