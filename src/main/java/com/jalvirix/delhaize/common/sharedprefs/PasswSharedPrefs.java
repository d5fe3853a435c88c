/*
 * Stores a single credential string under one key through a SecurePreferences instance. The
 * instance is created on first use and cached in a static field. At that first creation, any value
 * still held under the same key in the plain shared preferences is copied into it and then deleted
 * from the plain store.
 */
package com.jalvirix.delhaize.common.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.securepreferences.SecurePreferences;

public class PasswSharedPrefs extends Prefs {

    private static final String TAG = PasswSharedPrefs.class.getSimpleName();

    private static SecurePreferences mSharedSecurePreference;

    /**
     * The constant is both the key in the SecurePreferences store and the key checked in the plain
     * store during migration.
     */
    final static String password =
            PREFERENCE_KEY + ".PasswSharedPrefs.USERNAME";

    /**
     * When nothing is stored, the method returns an empty array, never null.
     */
    public static char[] getPassword(Context context) {
        String pass = getSecurePrefs(context).getString(password, "");
        if (pass == null)
            pass = "";
        return pass.toCharArray();
    }

    public static void savePassword(Context context, char[] password) {
        try {
            final SecurePreferences.Editor editor = getSecurePrefs(context).edit();
            editor.putString(PasswSharedPrefs.password, new String(password));
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "Error saving secure password!!!", e);
        }
    }

    public static void cleanPassword(Context context) {
        try {
            final SecurePreferences.Editor editor = getSecurePrefs(context).edit();
            editor.remove(password);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "Error cleaning secure password!!!", e);
        }
    }

    protected static SecurePreferences getSecurePrefs(Context context) {
        if (mSharedSecurePreference == null) {
            // The field is assigned before migration runs because savePassword calls back into
            // this method. With the field already set, that call reuses this instance instead of
            // creating another one and migrating again.
            mSharedSecurePreference = new SecurePreferences(context, "", "DelhaizePreferences");
            checkSecureMigration(context);
        }
        return mSharedSecurePreference;
    }

    private static void checkSecureMigration(Context context) {
        SharedPreferences unsecurePrefs = getPrefs(context);
        String obsoletePass = unsecurePrefs.getString(password, null);
        // The value is written to the new store before the plain copy is removed, so if removal
        // fails, the value is present in both stores.
        if (obsoletePass != null) {
            savePassword(context, obsoletePass.toCharArray());
            try {
                final SharedPreferences.Editor editor = unsecurePrefs.edit();
                editor.remove(password);
                editor.apply();
            } catch (Exception e) {
                Log.e(TAG, "Error removing unsecure password!!!", e);
            }
        }
    }
}
