/*
 * Checks a name field: a name is invalid when Utils.isEmpty reports it empty, or when it does not
 * fully match the regex stored as a string resource.
 */
package com.jalvirix.delhaize.common.validation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.Utils;

public final class ValidationHelper {

    private ValidationHelper() {
        // restrict constructor
    }

    public static boolean isNameInvalid(@NonNull Context context, @Nullable String name) {
        return Utils.isEmpty(name) || !name.matches(context.getString(R.string.name_regex));
    }
}
