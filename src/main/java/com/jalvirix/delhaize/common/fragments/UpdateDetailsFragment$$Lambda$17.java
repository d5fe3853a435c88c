/*
 * Adapts an OnFailedCallback to UpdateDetailsFragment: it remembers the fragment and a String
 * given at creation, and on failure hands both plus the Throwable to the static
 * _lambda$loadRegions$17 method.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.controllers.OnFailedCallback;

final class UpdateDetailsFragment$$Lambda$17 implements OnFailedCallback {
    private final UpdateDetailsFragment arg$1;
    private final String arg$2;

    private UpdateDetailsFragment$$Lambda$17(UpdateDetailsFragment updateDetailsFragment, String str) {
        this.arg$1 = updateDetailsFragment;
        this.arg$2 = str;
    }

    public static OnFailedCallback lambdaFactory$(UpdateDetailsFragment updateDetailsFragment, String str) {
        return new UpdateDetailsFragment$$Lambda$17(updateDetailsFragment, str);
    }

    @Override
    public void OnFailed(Throwable th) {
        // The Throwable is passed through untouched as the last argument.
        UpdateDetailsFragment._lambda$loadRegions$17(this.arg$1, this.arg$2, th);
    }
}
