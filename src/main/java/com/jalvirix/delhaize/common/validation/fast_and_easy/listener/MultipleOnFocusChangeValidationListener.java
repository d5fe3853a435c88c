package com.jalvirix.delhaize.common.validation.fast_and_easy.listener;

import android.view.View;
import android.widget.EditText;

import com.jalvirix.delhaize.common.validation.fast_and_easy.ValidationField;

/**
 * {@link DefaultOnFocusChangeValidationListener} that also hands every focus change to an
 * additional listener, after the field has been validated or reset.
 */
public class MultipleOnFocusChangeValidationListener extends DefaultOnFocusChangeValidationListener {

    private View.OnFocusChangeListener additionalListener;

    public MultipleOnFocusChangeValidationListener(ValidationField<String> validationField,
                                                   EditText editText, View errorView,
                                                   View.OnFocusChangeListener additionalListener) {
        super(validationField, editText, errorView);
        this.additionalListener = additionalListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        additionalListener.onFocusChange(v, hasFocus);
    }
}
