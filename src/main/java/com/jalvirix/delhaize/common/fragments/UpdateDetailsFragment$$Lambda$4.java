/*
 * Bridges focus changes to UpdateDetailsFragment: onFocusChange passes the captured fragment, the
 * view and its new focus flag to the static _lambda$initialiseViews$3 method.
 */
package com.jalvirix.delhaize.common.fragments;

import android.view.View;

final class UpdateDetailsFragment$$Lambda$4 implements View.OnFocusChangeListener {
    private final UpdateDetailsFragment arg$1;

    private UpdateDetailsFragment$$Lambda$4(UpdateDetailsFragment updateDetailsFragment) {
        this.arg$1 = updateDetailsFragment;
    }

    public static View.OnFocusChangeListener lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$4(updateDetailsFragment);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Called both when focus is gained and when it is lost, and hasFocus tells the handler
        // which.
        UpdateDetailsFragment._lambda$initialiseViews$3(this.arg$1, view, hasFocus);
    }
}
