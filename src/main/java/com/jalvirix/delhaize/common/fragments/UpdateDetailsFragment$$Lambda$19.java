/*
 * Connects a validator's skip callback to a TextView and EditText pair, passing both to
 * UpdateDetailsFragment's static _lambda$initPhoneValidationField$19 method when onSkip fires.
 */
package com.jalvirix.delhaize.common.fragments;

import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnSkipCallback;

final class UpdateDetailsFragment$$Lambda$19 implements OnSkipCallback {
    private final TextView arg$1;
    private final EditText arg$2;

    /**
     * Captures the two views, not a fragment, and the handler receives only these views.
     */
    private UpdateDetailsFragment$$Lambda$19(TextView textView, EditText editText) {
        this.arg$1 = textView;
        this.arg$2 = editText;
    }

    public static OnSkipCallback lambdaFactory$(TextView textView, EditText editText) {
        return new UpdateDetailsFragment$$Lambda$19(textView, editText);
    }

    @Override
    public void onSkip() {
        UpdateDetailsFragment._lambda$initPhoneValidationField$19(this.arg$1, this.arg$2);
    }
}
