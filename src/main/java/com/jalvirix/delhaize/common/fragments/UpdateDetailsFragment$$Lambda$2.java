/*
 * Forwards clicks on a view to UpdateDetailsFragment by passing the captured fragment and the
 * clicked view to the static _lambda$initialiseViews$1 method.
 */
package com.jalvirix.delhaize.common.fragments;

import android.view.View;

final class UpdateDetailsFragment$$Lambda$2 implements View.OnClickListener {
    private final UpdateDetailsFragment arg$1;

    private UpdateDetailsFragment$$Lambda$2(UpdateDetailsFragment updateDetailsFragment) {
        // The fragment reference is fixed at creation and kept for the listener's lifetime.
        this.arg$1 = updateDetailsFragment;
    }

    public static View.OnClickListener lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$2(updateDetailsFragment);
    }

    @Override
    public void onClick(View view) {
        UpdateDetailsFragment._lambda$initialiseViews$1(this.arg$1, view);
    }
}
