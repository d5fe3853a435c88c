package com.jalvirix.delhaize.common.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the plain preference holders: they all read and write one private preferences file,
 * and most of them prefix their keys with PREFERENCE_KEY.
 */
public class Prefs {

    protected static final String PREFERENCE_KEY = "com.jalvirix.delhaize.common.sharedprefs";

    protected static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    }
}
