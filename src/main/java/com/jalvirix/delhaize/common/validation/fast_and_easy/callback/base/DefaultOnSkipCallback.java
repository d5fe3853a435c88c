package com.jalvirix.delhaize.common.validation.fast_and_easy.callback.base;

import android.view.View;
import android.widget.EditText;

import com.jalvirix.delhaize.common.utils.ViewUtils;
import com.jalvirix.delhaize.common.validation.fast_and_easy.callback.OnSkipCallback;

/**
 * Default implementation of {@link OnSkipCallback} that marks invalid field with white background
 * and makes {@link View}, that points error, hidden
 */
public class DefaultOnSkipCallback extends BaseCallback implements OnSkipCallback {

    public DefaultOnSkipCallback(EditText input, View error) {
        super(input, error);
    }

    /**
     * Returns the field to its neutral state, with a plain background rather than the success one,
     * and takes the error view out of the layout.
     */
    @Override
    public void onSkip() {
        ViewUtils.dismissErrorBackgroundOnEditText(input);
        error.setVisibility(View.GONE);
    }
}
