package com.jalvirix.delhaize.common.validation.fast_and_easy.callback.base;

import android.view.View;
import android.widget.EditText;

/**
 * Base callback, that contains two fields, input - {@link EditText} field,
 * and error - {@link View} that will be visible if validation fails
 */
public abstract class BaseCallback {

    /**
     * Both fields are set once by the constructor and are shared by every default callback below.
     */
    protected EditText input;
    protected View error;

    public BaseCallback(EditText inputField, View errorView) {
        input = inputField;
        error = errorView;
    }
}
