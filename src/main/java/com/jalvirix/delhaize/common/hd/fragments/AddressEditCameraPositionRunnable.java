/*
 * Packs one fragment and one CameraPosition into a Runnable so the pair can be queued and handled
 * later by a static handler on AddressEditFragment.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import com.google.android.gms.maps.model.CameraPosition;

final class AddressEditCameraPositionRunnable implements Runnable {
    private final AddressEditFragment fragment;
    /**
     * Fixed at construction, so each run uses the position captured when the task was created, not
     * any later camera position.
     */
    private final CameraPosition position;
    private AddressEditCameraPositionRunnable(AddressEditFragment fragment, CameraPosition position) {
        this.fragment = fragment;
        this.position = position;
    }
    public static Runnable create(AddressEditFragment fragment, CameraPosition position) {
        return new AddressEditCameraPositionRunnable(fragment, position);
    }
    @Override
    public void run() {
        AddressEditFragment.handleCameraPositionTimerTick(fragment, position);
    }
}
