/*
 * Stores the date of the last catalog category update, and treats the presence of that date as
 * meaning categories are held locally.
 */
package com.jalvirix.delhaize.common.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvirix.delhaize.common.utils.Logger;

public class CatalogPreferences extends Prefs {

    private static final String TAG = CatalogPreferences.class.getSimpleName();

    /**
     * The key is prefixed with PREFERENCE_KEY, so it is namespaced inside the shared preference
     * file.
     */
    private static final String LAST_UPDATE =
            PREFERENCE_KEY + ".CatalogPreferences.LAST_UPDATE";

    public static String getLastUpdateDate(Context context) {
        return getPrefs(context).getString(LAST_UPDATE, null);
    }

    /**
     * True once any date has been saved; clearing the key makes it false again.
     */
    public static boolean categoriesAvailableLocally(Context context) {
        return getLastUpdateDate(context) != null;
    }

    public static void saveLastUpdateDate(Context context, String lastUpdateDate) {
        Logger.LOGD(TAG, "Save last update date for new categories check: " + lastUpdateDate);
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(LAST_UPDATE, lastUpdateDate);
        // apply writes asynchronously, so the call returns before the value is on disk.
        editor.apply();
    }


}
