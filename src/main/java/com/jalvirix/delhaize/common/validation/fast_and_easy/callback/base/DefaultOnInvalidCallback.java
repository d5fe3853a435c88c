package com.jalvirix.delhaize.common.validation.fast_and_easy.callback.base;

import android.view.View;
import android.widget.EditText;

import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnInvalidCallback;

/**
 * Default implementation of {@link OnInvalidCallback} that marks input field with red background
 * and makes {@link View}, that points error, visible
 */
public class DefaultOnInvalidCallback extends BaseCallback implements OnInvalidCallback {

    public DefaultOnInvalidCallback(EditText inputField, View errorView) {
        super(inputField, errorView);
    }

    /**
     * The message argument is ignored: only the background and the error view change, so any error
     * text must already be in the view.
     */
    @Override
    public void onInvalid(String message) {
        ViewUtils.setErrorBackgroundOnEditText(input);
        error.setVisibility(View.VISIBLE);
    }
}
