package com.jalvirix.delhaize.common.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the store json version and the selected store in shared preferences.
 */
public class StorePreferences extends Prefs {

    /**
     * Renaming these keys strands values already stored on devices. Unlike the session keys, they
     * have no PREFERENCE_KEY prefix.
     */
    private static final String KEY_LOCAL_STORE_JSON_VERSION = "local_store_json";
    private static final String KEY_SELECTED_STORE_ID = "selected_store_id";
    private static final String KEY_SELECTED_STORE_NAME = "selected_store_name";

    /**
     * Gets the store json file version locally used
     * @param ctx the Context
     */
    public static String getLocalStoreJsonVersion(final Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        // Returns null until a version has been set, and again after clearLocalJsonVersion.
        return prefs.getString(KEY_LOCAL_STORE_JSON_VERSION, null);
    }

    public static void setLocalStoreJsonVersion(final Context ctx, final String newVersion) {
        SharedPreferences prefs = getPrefs(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LOCAL_STORE_JSON_VERSION, newVersion);
        editor.apply();
    }

    /**
     * Remove local shared pref of the current store version used
     * @param ctx
     */
    public static void clearLocalJsonVersion(final Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_LOCAL_STORE_JSON_VERSION);
        editor.apply();
    }

    /**
     * Get the selected store ID, default store ID is "darkstore"
     * @param ctx
     */
    public static String getSelectedStoreId(final Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        // Must stay equal to the value in resetSelectedStoreId, or a reset and a never-set ID
        // would disagree.
        return prefs.getString(KEY_SELECTED_STORE_ID, "darkstore");
    }

    public static void setSelectedStoreId(final Context ctx, final String newStoreId) {
        SharedPreferences prefs = getPrefs(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_SELECTED_STORE_ID, newStoreId);
        editor.apply();
    }

    /**
     * Gets the selected store name
     * @param ctx
     */
    public static String getSelectedStoreName(final Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        return prefs.getString(KEY_SELECTED_STORE_NAME, null);
    }

    public static void setSelectedStoreName(final Context ctx, final String newStoreName) {
        SharedPreferences prefs = getPrefs(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_SELECTED_STORE_NAME, newStoreName);
        editor.apply();
    }

    public static void resetSelectedStoreId(final Context ctx) {
        setSelectedStoreId(ctx, "darkstore");
    }

    public static void resetSelectedStoreName(final Context ctx) {
        // Passing null to putString removes the key, so getSelectedStoreName then returns null.
        setSelectedStoreName(ctx, null);
    }

}
