/*
 * Forwards a click to UpdateDetailsFragment together with a DelhaizeBasicDialogFragment captured
 * at creation. The static _lambda$null$14 handler then receives the fragment, that dialog and the
 * clicked view.
 */
package com.jalvirix.delhaize.common.fragments;

import android.view.View;

import com.jalvirix.delhaize.common.fragments.dialogs.DelhaizeBasicDialogFragment;

final class UpdateDetailsFragment$$Lambda$32 implements View.OnClickListener {
    private final UpdateDetailsFragment arg$1;
    private final DelhaizeBasicDialogFragment arg$2;

    private UpdateDetailsFragment$$Lambda$32(UpdateDetailsFragment updateDetailsFragment, DelhaizeBasicDialogFragment delhaizeBasicDialogFragment) {
        this.arg$1 = updateDetailsFragment;
        this.arg$2 = delhaizeBasicDialogFragment;
    }

    public static View.OnClickListener lambdaFactory$(UpdateDetailsFragment updateDetailsFragment, DelhaizeBasicDialogFragment delhaizeBasicDialogFragment) {
        return new UpdateDetailsFragment$$Lambda$32(updateDetailsFragment, delhaizeBasicDialogFragment);
    }

    @Override
    public void onClick(View view) {
        // The argument order is fragment, dialog, then view, and the dialog is the one given to
        // lambdaFactory$ rather than one looked up at click time.
        UpdateDetailsFragment._lambda$null$14(this.arg$1, this.arg$2, view);
    }
}
