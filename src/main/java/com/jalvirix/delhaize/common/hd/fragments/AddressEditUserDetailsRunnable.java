/*
 * Carries a GetUserDetailsCompleteEvent to AddressEditFragment as a Runnable: create stores the
 * fragment and the event, and running it passes both to a static handler, so the event can be
 * handled later than when it arrived.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;

final class AddressEditUserDetailsRunnable implements Runnable {
    private final AddressEditFragment fragment;
    private final GetUserDetailsCompleteEvent event;
    private AddressEditUserDetailsRunnable(AddressEditFragment fragment, GetUserDetailsCompleteEvent event) {
        this.fragment = fragment;
        this.event = event;
    }
    public static Runnable create(AddressEditFragment fragment, GetUserDetailsCompleteEvent event) {
        return new AddressEditUserDetailsRunnable(fragment, event);
    }
    @Override
    public void run() {
        AddressEditFragment.handleUserDetailsComplete(fragment, event);
    }
}
