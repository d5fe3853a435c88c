/*
 * Runs NetworkRequest objects and recovers once from an expired session. On an HTTP 401,
 * executeRequest clears the expired session in UserModel and logs in again, using the username
 * from the stored session and the stored password. It repeats the request only if the new session
 * meets the password policy; otherwise it returns the original 401 response. login saves a fresh
 * session on success, posts PasswordPolicyNotMet on the bus when the policy is not met, and logs
 * the user out when the login call itself gets a 401.
 */
package com.jalvirix.delhaize.common.network;

import android.content.Context;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.user.Session;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.PasswordPolicyNotMet;
import com.jalvirix.delhaize.common.sharedprefs.PasswSharedPrefs;
import com.jalvirix.delhaize.common.sharedprefs.SessionSharedPrefs;

import java.net.HttpURLConnection;

public class LoginManager {

    private static final String TAG = LoginManager.class.getSimpleName();

    /**
     * Applied to each request before it runs. disableResponseCaching turns it off for every later
     * request made through this instance.
     */
    private boolean useRequestCaching = true;

    /**
     * Convenience overload that passes a null session to the three-argument form.
     */
    public NetworkRequest.Response executeRequest(Context context, NetworkRequest request) {
        return executeRequest(context, request, null);
    }

    /**
     * Execute the request; if the session has timed out, log in again and retry once
     */
    public NetworkRequest.Response executeRequest(Context context, NetworkRequest request, Session sessionToUseForRequest) {
        request.setUseRequestCaching(useRequestCaching);

        final NetworkRequest.Response response = request.execute(sessionToUseForRequest);
        if (response.getData() != null) {
            Log.d(TAG, "Response: " + response.getData().length + " bytes");
        }

        // Only one retry is made: the retried response is returned as is, even if it is another
        // 401.
        if (hasSessionTimedOut(response)) {
            Log.w(TAG, "Session has timed out. Try to log in again...");
            // Clean up session
            UserModel usermodel = (UserModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(
                    UserModel.class);
            usermodel.cleanUpExpiredSession();

            // Get credentials and do another login
            Session session = login(context);
            if (session != null && session.isPasswordPolicyMet()) {
                Log.d(TAG, "Login success. Try request again...");
                // The retry calls execute without the sessionToUseForRequest argument.
                return request.execute();
            } else {
                Log.e(TAG, "Login failed. Returning original error. Invalid session");
            }
        }
        return response;
    }

    /**
     * Login with credentials stored in shared preference and returns user session
     */
    private Session login(final Context context) {
        // Without a stored session there is no username, so no login is attempted and null is
        // returned.
        final Session session = SessionSharedPrefs.getSession(context);
        if (session != null) {
            final String username = session.getUsername();
            final char[] password = PasswSharedPrefs.getPassword(context);
            // Use password and username to log in and get a new token.
            UserRequests request = new UserRequests(context);
            Object result = request.loginUser(context, username, password);
            UserModel usermodel = (UserModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(
                    UserModel.class);
            if (result instanceof LoginCompleteEvent) {
                Log.e(TAG, "Got session...");
                LoginCompleteEvent event = (LoginCompleteEvent) result;
                final Session sessionRetrieved = event.getSession();
                // Both branches return the retrieved session. executeRequest checks the policy
                // flag itself and retries only when the flag is set.
                if (sessionRetrieved.isPasswordPolicyMet()) {
                    usermodel.setSession(sessionRetrieved);
                    UserModel.saveUserCredential(context, sessionRetrieved, password);
                    return sessionRetrieved;
                } else {
                    BusProvider.getInstance().post(new PasswordPolicyNotMet(sessionRetrieved));
                    return sessionRetrieved;
                }
            } else if (result instanceof NetworkErrorEvent) {
                NetworkErrorEvent event = (NetworkErrorEvent) result;
                // A 401 on the login call leads to a logout. Any other error leaves the user state
                // unchanged, and null is returned.
                if (event.getResponse().getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    usermodel.logout();
                }
            }
        }
        return null;
    }

    /**
     * Check if status code tells that the session has timed out.
     */
    private boolean hasSessionTimedOut(NetworkRequest.Response response) {
        // Any 401 is treated as an expired session, whatever the body says.
        return response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    public void disableResponseCaching() {
        useRequestCaching = false;
    }
}
