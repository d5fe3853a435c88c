/*
 * Forwards a TextView editor action, with its action id and key event, to AddressEditFragment's
 * second static editor-action handler; that handler's boolean is returned unchanged, so it alone
 * decides whether the action is reported as consumed.
 */
package com.jalvirix.delhaize.common.hd.fragments;

import android.view.KeyEvent;
import android.widget.TextView;

final class AddressEditEditorActionListener2 implements TextView.OnEditorActionListener {
    private final AddressEditFragment fragment;

    private AddressEditEditorActionListener2(AddressEditFragment fragment) {
        this.fragment = fragment;
    }

    public static TextView.OnEditorActionListener create(AddressEditFragment fragment) {
        return new AddressEditEditorActionListener2(fragment);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return AddressEditFragment.handleInitListenersEditorAction2(fragment, textView, i, keyEvent);
    }
}
