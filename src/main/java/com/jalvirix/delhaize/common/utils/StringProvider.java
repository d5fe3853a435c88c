/*
 * Declares lookup of a string by its resource id, in the shape of Context.getString.
 */
package com.jalvirix.delhaize.common.utils;

import android.support.annotation.StringRes;

public interface StringProvider {

    String getString(@StringRes int resId);

}
