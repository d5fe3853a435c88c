package com.jalvirix.delhaize.common.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Keeps vatPrefix at the start of the fragment's VAT field and puts the cursor at the end after
 * each change.
 */
class VatNumberTextWatcher implements TextWatcher {

    @SuppressWarnings("FieldCanBeLocal")
    private String previousText;

    final UpdateDetailsFragment fragment;
    final String vatPrefix;


    VatNumberTextWatcher(final UpdateDetailsFragment fragment, final String vatPrefix) {
        this.fragment = fragment;
        this.vatPrefix = vatPrefix;
    }


    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // Snapshot of the text before this edit, used to rebuild the field if the edit removes the
        // prefix.
        previousText = s.toString();
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        final String sourceString = s.toString();

        // Text shorter than two characters, or text without the prefix, is replaced. If the field
        // already held the prefix, the previous text is restored. Otherwise the prefix is put in
        // front of the previous text.
        if ((sourceString.length() < 2) || !sourceString.startsWith(vatPrefix)) {
            if (previousText.startsWith(vatPrefix)) {
                fragment.vatNumberEditText.setText(previousText);
            } else {
                fragment.vatNumberEditText.setText(TextUtils.concat(vatPrefix, previousText));
            }
        }

        // Posted so the cursor moves after this change and any setText above have finished.
        fragment.vatNumberEditText.post(
                () -> fragment.vatNumberEditText.setSelection(fragment.vatNumberEditText.getText().length()));
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
