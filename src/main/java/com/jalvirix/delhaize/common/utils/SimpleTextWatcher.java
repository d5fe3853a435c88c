package com.jalvirix.delhaize.common.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher whose callbacks do nothing by default; onTextChanged hands the new text to
 * textChanged, so most users only override that.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        textChanged(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void textChanged(CharSequence s) {
    }
}
