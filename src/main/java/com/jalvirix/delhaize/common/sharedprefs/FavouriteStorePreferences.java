/*
 * Keeps favourite store codes as JSON string arrays under three keys: the current favourites,
 * codes added offline and codes removed offline. Every mutator follows the same steps: read the
 * JSON, decode it with ModelFactory, build a new array, encode it with JsonFactory and write it
 * back with apply. clearOfflineChanges clears the two offline lists together, and
 * clearFavouriteStores clears only the main list.
 */
package com.jalvirix.delhaize.common.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;

public class FavouriteStorePreferences extends Prefs {

    private static final String KEY_FAVOURITE_STORES = "favourite_stores";
    private static final String KEY_FAVOURITE_STORES_ADDED_OFFLINE = "favourite_stores_added_offline";
    private static final String KEY_FAVOURITE_STORES_REMOVED_OFFLINE = "favourite_stores_removed_offline";

    public static String getFavouriteStores(Context context) {
        return getPrefs(context).getString(KEY_FAVOURITE_STORES, null);
    }

    public static String getFavouriteStoresRemovedOffline(Context context) {
        return getPrefs(context).getString(KEY_FAVOURITE_STORES_REMOVED_OFFLINE, null);
    }

    public static String getFavouriteStoresAddedOffline(Context context) {
        return getPrefs(context).getString(KEY_FAVOURITE_STORES_ADDED_OFFLINE, null);
    }

    /**
     * Replaces the whole stored JSON with the given string as it is, without merging or checking
     * it.
     */
    public static void setFavouriteStores(Context context, String StoresJson) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_FAVOURITE_STORES, StoresJson);
        editor.apply();
    }

    /**
     * Puts the code at the front when it is absent and reports whether it was added. Example: with
     * ["A","B"] stored, adding "C" writes ["C","A","B"] and returns true; adding "A" writes back
     * the unchanged list and returns false. With nothing stored, the result is ["C"] and the
     * method returns true.
     */
    public static boolean addStore(Context context, String code) {
        boolean addIt = true;
        String toAdd = code;
        String[] temp;

        SharedPreferences prefs = getPrefs(context);
        String storesStr = prefs.getString(KEY_FAVOURITE_STORES, null);

        if (storesStr != null) {
            temp = ModelFactory.getItem(storesStr, String[].class);

            for (int i = 0; i < temp.length; i++) {
                // Matching uses String.equals, so it is exact and case-sensitive.
                if (temp[i].equals(code)) {
                    addIt = false;
                    break;
                }
            }

            if (addIt) {
                String[] stored = temp;
                temp = new String[stored.length + 1];
                temp[0] = toAdd;
                System.arraycopy(stored, 0, temp, 1, stored.length);
            }

        } else {
            temp = new String[]{toAdd};
        }

        storesStr = JsonFactory.toJson(temp);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_FAVOURITE_STORES, storesStr);
        editor.apply();

        return addIt;
    }

    /**
     * Returns true only when the code was present, and writes the list only in that case. Example:
     * ["C","A","B"] with "A" removed becomes ["C","B"].
     */
    public static boolean removeStore(Context context, String code) {
        boolean removeIt = false;

        SharedPreferences prefs = getPrefs(context);
        String storesStr = prefs.getString(KEY_FAVOURITE_STORES, null);

        if (storesStr != null) {
            String[] temp = ModelFactory.getItem(storesStr, String[].class);

            boolean found = false;
            int length = temp.length;

            String[] result;

            if (length > 0) {
                // The result has exactly one slot fewer because one match is expected to be
                // dropped.
                result = new String[length - 1];
                int index = 0;

                for (int i = 0; i < length; i++) {
                    if (temp[i] != null) {
                        String tCode = temp[i];
                        if (!tCode.equals(code)) {
                            // When the code is absent, every entry would be copied and this bound
                            // stops the last one from overflowing the array. The truncated result
                            // is never written, because found stays false.
                            if (result.length > 0 && index < result.length) {
                                result[index] = temp[i];
                                index++;
                            }
                        } else {
                            found = true;
                            removeIt = true;
                        }

                    }
                }

            } else {
                // An empty stored array has nothing to remove, so found stays false and nothing is
                // written.
                result = new String[]{};
            }

            if (found) {
                storesStr = JsonFactory.toJson(result);

                SharedPreferences.Editor editor = getPrefs(context).edit();
                editor.putString(KEY_FAVOURITE_STORES, storesStr);
                editor.apply();
            }
        }

        return removeIt;
    }

    /**
     * Puts the code at the front of the removed-offline list with no duplicate check, so repeated
     * calls record the same code more than once.
     */
    public static void removeStoreOffline(Context context, String code) {
        String toRemove = code;
        String[] temp;

        SharedPreferences prefs = getPrefs(context);
        String storeRemoved = prefs.getString(KEY_FAVOURITE_STORES_REMOVED_OFFLINE, null);

        if (storeRemoved != null) {
            String[] stored = ModelFactory.getItem(storeRemoved, String[].class);
            temp = new String[stored.length + 1];
            temp[0] = toRemove;
            System.arraycopy(stored, 0, temp, 1, stored.length);
        } else {
            temp = new String[]{toRemove};
        }

        storeRemoved = JsonFactory.toJson(temp);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_FAVOURITE_STORES_REMOVED_OFFLINE, storeRemoved);
        editor.apply();
    }

    /**
     * Same prepend logic as removeStoreOffline, applied to the added-offline list; duplicates are
     * kept here as well.
     */
    public static void addStoreOffline(Context context, String code) {
        String toAdd = code;
        String[] temp;

        SharedPreferences prefs = getPrefs(context);
        String storeAdded = prefs.getString(KEY_FAVOURITE_STORES_ADDED_OFFLINE, null);

        if (storeAdded != null) {
            String[] stored = ModelFactory.getItem(storeAdded, String[].class);
            temp = new String[stored.length + 1];
            temp[0] = toAdd;
            System.arraycopy(stored, 0, temp, 1, stored.length);
        } else {
            temp = new String[]{toAdd};
        }

        storeAdded = JsonFactory.toJson(temp);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_FAVOURITE_STORES_ADDED_OFFLINE, storeAdded);
        editor.apply();
    }

    /**
     * After this, getFavouriteStores returns null and the next addStore starts a fresh one-element
     * list.
     */
    public static void clearFavouriteStores(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(KEY_FAVOURITE_STORES);
        editor.apply();
    }

    public static void clearOfflineChanges(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(KEY_FAVOURITE_STORES_ADDED_OFFLINE);
        editor.remove(KEY_FAVOURITE_STORES_REMOVED_OFFLINE);
        editor.apply();
    }
}
