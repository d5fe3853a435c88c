package com.jalvirix.delhaize.common.validation.fast_and_easy.callback.base;

import android.view.View;
import android.widget.EditText;

import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnValidCallback;

/**
 * Default implementation of {@link OnValidCallback} that marks the field with success background
 * and makes {@link View}, that points error, hidden
 */
public class DefaultOnValidCallback extends BaseCallback implements OnValidCallback {

    public DefaultOnValidCallback(EditText inputField, View errorView) {
        super(inputField, errorView);
    }

    /**
     * This differs from the skip callback only in the background it sets. GONE also frees the
     * layout space the error view used.
     */
    @Override
    public void onValid() {
        ViewUtils.setSucessBackgroundOnEditText(input);
        error.setVisibility(View.GONE);
    }
}
