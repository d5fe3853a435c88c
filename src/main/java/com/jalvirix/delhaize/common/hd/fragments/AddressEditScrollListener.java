/*
 * Forwards view-tree scroll changes to AddressEditFragment together with a LinearLayout fixed at
 * creation. OnScrollChangedListener supplies no view or offsets, so the stored layout is the only
 * context besides the fragment that the static handler receives.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

final class AddressEditScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    private final AddressEditFragment fragment;
    private final LinearLayout layout;
    private AddressEditScrollListener(AddressEditFragment fragment, LinearLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    public static ViewTreeObserver.OnScrollChangedListener create(AddressEditFragment fragment, LinearLayout layout) {
        return new AddressEditScrollListener(fragment, layout);
    }

    @Override
    public void onScrollChanged() {
        AddressEditFragment.handleInitViewsScroll(fragment, layout);
    }
}
