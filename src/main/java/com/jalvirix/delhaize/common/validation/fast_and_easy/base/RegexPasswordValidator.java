/*
 * Passes when the regex matches any part of the string, because find is used instead of the
 * parent's whole-string matches.
 */
package com.jalvirix.delhaize.common.validation.fast_and_easy.base;

import android.support.annotation.NonNull;

public class RegexPasswordValidator extends RegexValidator {


    public RegexPasswordValidator(String errorMessage, String regex) {
        super(errorMessage, regex);
    }

    @Override
    public boolean isValid(@NonNull String value) {
        return createMatcher(value).find();

    }

}
