/*
 * Bridges a view's focus changes to UpdateDetailsFragment: the factory captures one fragment, and
 * each focus event passes that fragment, the view and the focus flag to a static handler.
 */
package com.jalvirix.delhaize.common.fragments;

import android.view.View;

final class UpdateDetailsFragment$$Lambda$1 implements View.OnFocusChangeListener {
    private final UpdateDetailsFragment arg$1;

    /**
     * Private, so instances come only from lambdaFactory$.
     */
    private UpdateDetailsFragment$$Lambda$1(UpdateDetailsFragment updateDetailsFragment) {
        this.arg$1 = updateDetailsFragment;
    }

    public static View.OnFocusChangeListener lambdaFactory$(UpdateDetailsFragment updateDetailsFragment) {
        return new UpdateDetailsFragment$$Lambda$1(updateDetailsFragment);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        UpdateDetailsFragment._lambda$initAddressOnFocusListener$0(this.arg$1, view, hasFocus);
    }
}
