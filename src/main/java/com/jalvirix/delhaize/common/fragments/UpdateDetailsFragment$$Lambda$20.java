/*
 * Implements OnInvalidCallback for a TextView and EditText pair: onInvalid passes both views and
 * the supplied String to UpdateDetailsFragment's static _lambda$initPhoneValidationField$20
 * method.
 */
package com.jalvirix.delhaize.common.fragments;

import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnInvalidCallback;

final class UpdateDetailsFragment$$Lambda$20 implements OnInvalidCallback {
    private final TextView arg$1;
    private final EditText arg$2;

    private UpdateDetailsFragment$$Lambda$20(TextView textView, EditText editText) {
        this.arg$1 = textView;
        this.arg$2 = editText;
    }

    public static OnInvalidCallback lambdaFactory$(TextView textView, EditText editText) {
        return new UpdateDetailsFragment$$Lambda$20(textView, editText);
    }

    @Override
    public void onInvalid(String str) {
        // The String comes from the validator at call time, while the two views were fixed when
        // lambdaFactory$ ran.
        UpdateDetailsFragment._lambda$initPhoneValidationField$20(this.arg$1, this.arg$2, str);
    }
}
