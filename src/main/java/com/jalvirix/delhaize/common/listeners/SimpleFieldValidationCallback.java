package com.jalvirix.delhaize.common.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnInvalidCallback;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnValidCallback;

/**
 * This class is to show subsequently the validation messages to the user, onInvalid
 * to show the failed case and onValid to show the success case
 */
public class SimpleFieldValidationCallback implements OnInvalidCallback, OnValidCallback {

    /**
     * Both views must be non-null, since every callback uses them without checks.
     */
    protected EditText editText;
    protected TextView errorView;

    public SimpleFieldValidationCallback(EditText editText, TextView errorView) {
        this.editText = editText;
        this.errorView = errorView;
    }

    @Override
    public void onValid() {
        // Hide Error message
        errorView.setText(null);
        // The text is cleared before the error view is hidden, so a stale message cannot reappear
        // when it is shown again.
        ViewUtils.setSucessBackgroundOnEditText(editText);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onInvalid(String errorMessage) {
        // Show Error message
        ViewUtils.setErrorBackgroundOnEditText(editText);
        // The background switches first, then the message is set before the view is made visible.
        errorView.setText(errorMessage);
        errorView.setVisibility(View.VISIBLE);
        editText.setFocusable(true);

    }
}
