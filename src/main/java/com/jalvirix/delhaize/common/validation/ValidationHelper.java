package com.jalvirix.delhaize.common.validation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.utils.Utils;

public final class ValidationHelper {

    /**
     * Only static checks; the private constructor prevents instances.
     */
    private ValidationHelper() {
        // restrict constructor
    }

    public static boolean isNameValid(@NonNull Context context, @Nullable String firstName) {
        return Utils.isEmpty(firstName) || !firstName.matches(context.getString(R.string.name_regex));
    }
}
