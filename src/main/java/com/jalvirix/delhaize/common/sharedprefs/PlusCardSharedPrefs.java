/*
 * Reads and writes the plus card number and a conflict-resolved flag in the shared preferences. If
 * nothing is stored, the getters return null and false. The setters print a stack trace on any
 * exception instead of throwing it.
 */
package com.jalvirix.delhaize.common.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PlusCardSharedPrefs extends Prefs {


    /**
     * Unlike the keys in CatalogPreferences and PasswSharedPrefs, these keys are used as they are,
     * without the PREFERENCE_KEY prefix.
     */
    private static final String PREFERENCE_KEY_PLUSCARD = "PREFERENCE_KEY_PLUSCARD";
    private static final String PREFERENCE_KEY_PLUSCARD_CONFLICT_RESOLVED = "PREFERENCE_KEY_PLUSCARD_CONFLICT_RESOLVED";

    public static String getPlusCardNumber(Context context) {
        return getPrefs(context).getString(PREFERENCE_KEY_PLUSCARD, null);
    }

    public static void savePlusCardNumber(Context context, String plusCard) {
        try {
            final SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString(PREFERENCE_KEY_PLUSCARD, plusCard);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the key makes getPlusCardNumber return null again.
     */
    public static void cleanPlusCardNumber(Context context) {
        try {
            final SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.remove(PREFERENCE_KEY_PLUSCARD);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stays false until setPlusCardConflictResolved stores a value.
     */
    public static boolean isPlusCardConflictResolved(Context context) {
        return getPrefs(context).getBoolean(PREFERENCE_KEY_PLUSCARD_CONFLICT_RESOLVED, false);
    }

    public static void setPlusCardConflictResolved(Context context, boolean bool) {
        try {
            final SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean(PREFERENCE_KEY_PLUSCARD_CONFLICT_RESOLVED, bool);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
