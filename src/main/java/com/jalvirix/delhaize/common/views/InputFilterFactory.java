package com.jalvirix.delhaize.common.views;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters for form fields. Each filter drops the characters it does not allow from what is
 * typed or pasted and keeps the rest.
 */
public class InputFilterFactory {

    /**
     * Digits only, e.g. for telephone numbers whose prefix is chosen apart.
     */
    public InputFilter[] getNumberInputFilter() {
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return keepOnly(source, start, end, true);
            }
        }};
    }

    /**
     * No whitespace in passwords.
     */
    public InputFilter[] getPasswInputFilter() {
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return keepOnly(source, start, end, false);
            }
        }};
    }

    /**
     * Returns null (keep the input as it is) when every character is allowed, else the allowed
     * ones.
     */
    private static CharSequence keepOnly(CharSequence source, int start, int end, boolean digits) {
        StringBuilder kept = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (digits ? Character.isDigit(c) : !Character.isWhitespace(c)) {
                kept.append(c);
            }
        }
        return kept.length() == end - start ? null : kept;
    }
}
