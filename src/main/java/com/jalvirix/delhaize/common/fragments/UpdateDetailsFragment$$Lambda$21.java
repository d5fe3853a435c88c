/*
 * Implements OnValidCallback for a TextView and EditText pair captured at creation: onValid
 * forwards them to the static _lambda$initPhoneValidationField$21 method of UpdateDetailsFragment.
 */
package com.jalvirix.delhaize.common.fragments;

import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnValidCallback;

final class UpdateDetailsFragment$$Lambda$21 implements OnValidCallback {
    private final TextView arg$1;
    private final EditText arg$2;

    private UpdateDetailsFragment$$Lambda$21(TextView textView, EditText editText) {
        this.arg$1 = textView;
        this.arg$2 = editText;
    }

    public static OnValidCallback lambdaFactory$(TextView textView, EditText editText) {
        return new UpdateDetailsFragment$$Lambda$21(textView, editText);
    }

    @Override
    public void onValid() {
        // Takes no input from the validator, so only the captured views reach the handler.
        UpdateDetailsFragment._lambda$initPhoneValidationField$21(this.arg$1, this.arg$2);
    }
}
