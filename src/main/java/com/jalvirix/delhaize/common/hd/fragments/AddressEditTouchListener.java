/*
 * Forwards touch events on a view to AddressEditFragment's static handler and returns its boolean
 * unchanged; under View.OnTouchListener, true marks the event consumed, so the handler controls
 * whether the view still processes it.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import android.view.MotionEvent;
import android.view.View;

final class AddressEditTouchListener implements View.OnTouchListener {
    private final AddressEditFragment fragment;
    private AddressEditTouchListener(AddressEditFragment fragment) {
        this.fragment = fragment;
    }
    public static View.OnTouchListener create(AddressEditFragment fragment) {
        return new AddressEditTouchListener(fragment);
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return AddressEditFragment.handleOnCreateViewTouch(fragment, view, motionEvent);
    }
}
