/*
 * Retries a request once after a 401 response by logging in again with the stored username and
 * password. It extends DefaultInterceptor but overrides intercept and adds no headers itself. The
 * retried request gets its new session header from the DefaultInterceptor placed after it in the
 * client.
 */
package com.jalvirix.delhaize.common.web.interceptors;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.UserRequests;
import com.jalvirix.delhaize.common.network.api.model.user.Session;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.PasswordPolicyNotMet;
import com.jalvirix.delhaize.common.sharedprefs.PasswSharedPrefs;
import com.jalvirix.delhaize.common.sharedprefs.SessionSharedPrefs;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ReloginInterceptor extends DefaultInterceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request  = chain.request();
        Response response = chain.proceed(request);

        // Only a 401 starts a re-login. A second 401 on the retry is returned as it is, so the
        // retry can't loop.
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            UserModel userModel = (UserModel) BaseDelhaizeApplication.getInstance().getModel(UserModel.class);

            // Drop the expired session before logging in again
			userModel.cleanUpExpiredSession();

            // This call blocks until the login finishes, and its return value is not used. The
            // retry depends on UserModel having been updated.
            reLogin();

            // Sends the same original request again. Its headers are rebuilt further down the
            // chain from whatever session UserModel now holds.
            response = chain.proceed(request);
        }

        return response;
    }

    private Session reLogin() {
        Context context = BaseDelhaizeApplication.getInstance();
        // The stored session supplies the username. Without one, no login is tried and null is
        // returned.
        Session session = SessionSharedPrefs.getSession(context);
        if(session != null) {
            String      username  = session.getUsername();
            char[] password  = PasswSharedPrefs.getPassword(context);
            Object o;
            UserRequests ur = new UserRequests(context);
            o = ur.loginUser(context, username, password);
            UserModel                  userModel = (UserModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(UserModel.class);

            if (o instanceof LoginCompleteEvent) {
                session = ((LoginCompleteEvent) o).getSession();
                // Only a session that meets the password policy is stored in UserModel and saved.
                // Otherwise a PasswordPolicyNotMet event is posted and the session is returned
                // without being stored.
                if(session.isPasswordPolicyMet()){
                    userModel.setSession(session);
                    UserModel.saveUserCredential(context, session, password);
                    return session;
                }else{
                    BusProvider.getInstance().post(
                        new PasswordPolicyNotMet(session)
                    );
                    return session;
                }
            } else if (o instanceof NetworkErrorEvent){
                NetworkErrorEvent networkError = (NetworkErrorEvent) o;
                // A 401 from the login itself logs the user out. Any other network error returns
                // null and changes nothing here.
                if (networkError.getResponse().getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    userModel.logout();
                }
            }

        }
        return null;

    }
}
