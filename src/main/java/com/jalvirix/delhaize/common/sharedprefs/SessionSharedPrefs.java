/*
 * Stores the logged-in user's session (username, expiry time, session key) and full name in the
 * preferences from Prefs.getPrefs, and rebuilds a Session from them. Login state depends on the
 * username entry alone: saveSession and saveUserEmail both write it, isUserLoggedIn checks that it
 * is present, and getSession returns null without it. cleanSession leaves the full name in place,
 * and cleanApiKey also keeps the username. Writes go through apply(), and any exception while
 * writing is printed and then ignored.
 */
package com.jalvirix.delhaize.common.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvirix.delhaize.common.network.api.model.user.Session;

public class SessionSharedPrefs extends Prefs {

    private static final String TAG = SessionSharedPrefs.class.getSimpleName();

    private static final String SESSION_KEY = PREFERENCE_KEY + ".SessionSharedPrefs" + ".SESSIONKEY";
    private static final String SESSION_EXPIRY_TIME = PREFERENCE_KEY + ".SessionSharedPrefs" + ".SESSIONEXPIRYTIME";
    private static final String SESSION_USERNAME = PREFERENCE_KEY + ".SessionSharedPrefs" + ".USERNAME";
    private static final String SESSION_USER_FULL_NAME = PREFERENCE_KEY + ".SessionSharedPrefs" + ".USER_FULL_NAME";

	public static void saveUserEmail(final Context ctx, final String username) {
		try {
			SharedPreferences prefs = getPrefs(ctx);
			// Uses the same key as the session username, so this overwrites the username that
			// saveSession stored.
			prefs.edit().putString(SESSION_USERNAME, username).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getUserEmail(Context ctx) {
		SharedPreferences prefs = getPrefs(ctx);
		return prefs.getString(SESSION_USERNAME, null);
	}

    public static void saveUserFullName(final Context ctx, final String fullName) {
        try {
            SharedPreferences prefs = getPrefs(ctx);
            prefs.edit().putString(SESSION_USER_FULL_NAME, fullName).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUserFullName(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        return prefs.getString(SESSION_USER_FULL_NAME, null);
    }

    public static void saveSession(final Context ctx, Session session) {
		try {
			SharedPreferences prefs = getPrefs(ctx);
			SharedPreferences.Editor editor = prefs.edit();
			// A null session throws inside the try block and is only printed, so nothing is
			// written.
			editor.putString(SESSION_USERNAME, session.getUsername());
			editor.putString(SESSION_EXPIRY_TIME, session.getSessionExpiryTime());
			editor.putString(SESSION_KEY, session.getSessionKey());
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isUserLoggedIn(Context ctx) {
		SharedPreferences prefs = getPrefs(ctx);
		// Only checks that the key exists; the stored expiry time is never compared to the current
		// time.
		return prefs.contains(SESSION_USERNAME);
	}

	public static void cleanSession(final Context ctx) {
		try {
			SharedPreferences prefs = getPrefs(ctx);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(SESSION_USERNAME);
			editor.remove(SESSION_EXPIRY_TIME);
			editor.remove(SESSION_KEY);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cleanApiKey(final Context ctx) {
        try {
            SharedPreferences prefs = getPrefs(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            // The username stays, so afterwards isUserLoggedIn still returns true and getSession
            // returns a Session whose key and expiry are null.
            editor.remove(SESSION_EXPIRY_TIME);
            editor.remove(SESSION_KEY);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
	 * @param ctx
	 * @return <strong>null</strong> if no session found
	 */
	public static Session getSession(final Context ctx) {

		Session session = null;
		SharedPreferences prefs = getPrefs(ctx);
		String username = prefs.getString(SESSION_USERNAME, null);

		// Without a username, null is returned even if a key and an expiry are stored; with one,
		// any missing field comes back as null.
		if (username != null) {
			String sessionExpiryTime = prefs.getString(SESSION_EXPIRY_TIME, null);
			String sessionKey = prefs.getString(SESSION_KEY, null);
			session = new Session();
			session.setSessionExpiryTime(sessionExpiryTime);
			session.setSessionKey(sessionKey);
			session.setUsername(username);
		}
		return session;
	}

}
