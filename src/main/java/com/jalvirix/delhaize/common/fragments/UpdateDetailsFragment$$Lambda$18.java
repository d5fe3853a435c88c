/*
 * Implements OnFailedCallback by storing an UpdateDetailsFragment and a String, then forwarding
 * them with the reported Throwable to the static _lambda$initRegionsListener$18 method when
 * OnFailed fires.
 */
package com.jalvirix.delhaize.common.fragments;

import com.jalvirix.delhaize.common.controllers.OnFailedCallback;

final class UpdateDetailsFragment$$Lambda$18 implements OnFailedCallback {
    private final UpdateDetailsFragment arg$1;
    private final String arg$2;

    private UpdateDetailsFragment$$Lambda$18(UpdateDetailsFragment updateDetailsFragment, String str) {
        this.arg$1 = updateDetailsFragment;
        // The String is captured once here, so every failure reported through this instance uses
        // the same value.
        this.arg$2 = str;
    }

    public static OnFailedCallback lambdaFactory$(UpdateDetailsFragment updateDetailsFragment, String str) {
        return new UpdateDetailsFragment$$Lambda$18(updateDetailsFragment, str);
    }

    @Override
    public void OnFailed(Throwable th) {
        UpdateDetailsFragment._lambda$initRegionsListener$18(this.arg$1, this.arg$2, th);
    }
}
