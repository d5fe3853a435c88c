/*
 * Holds, unchanged after construction, the TextView that shows a field's error, its
 * FieldValidation and an inner focus-change listener, so they can be kept and retrieved together.
 */
package com.jalvirix.delhaize.common.utils;

import android.view.View;
import android.widget.TextView;

class ValidatorWrapper {

    private final TextView errorView;
    private final FieldValidation fieldValidation;
    private final View.OnFocusChangeListener innerFocusChangeListener;

    /**
     * Stores the three references as given; none is checked for null.
     */
    public ValidatorWrapper(TextView errorView, FieldValidation fieldValidation, View.OnFocusChangeListener innerFocusChangeListener) {
        this.errorView = errorView;
        this.fieldValidation = fieldValidation;
        this.innerFocusChangeListener = innerFocusChangeListener;
    }

    public TextView getErrorView() {
        return errorView;
    }

    public FieldValidation getFieldValidation() {
        return fieldValidation;
    }

    public View.OnFocusChangeListener getInnerFocusChangeListener() {
        return innerFocusChangeListener;
    }
}
