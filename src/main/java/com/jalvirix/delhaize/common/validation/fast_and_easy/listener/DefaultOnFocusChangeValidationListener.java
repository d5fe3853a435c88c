package com.jalvirix.delhaize.common.validation.fast_and_easy.listener;

import android.view.View;
import android.widget.EditText;

import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.validation.fast_and_easy.ValidationField;

/**
 * Default implementation of focus change listener {@link View.OnFocusChangeListener}, that
 * validates input on focus lost and resets error background and error view on focus gained
 */
public class DefaultOnFocusChangeValidationListener implements View.OnFocusChangeListener {

    private ValidationField<String> validationField;
    private EditText editText;
    private View errorView;

    public DefaultOnFocusChangeValidationListener(ValidationField<String> validationField,
                                                  EditText editText, View errorView) {
        this.validationField = validationField;
        this.editText = editText;
        this.errorView = errorView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus loss the current text is copied into the field before checking, so validation
        // never runs on a stale value.
        if (!hasFocus) {
            validationField.setValue(editText.getText().toString());
            validationField.checkAndMarkField();
        } else {
            ViewUtils.dismissErrorBackgroundOnEditText(editText);
            errorView.setVisibility(View.GONE);
        }
    }
}
