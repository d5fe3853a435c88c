/*
 * Builds and runs one HTTPS request per user-account call (login, registration, logout, profile
 * and password changes, contact form, languages, countries, services, VAT validation) and hands
 * back the resulting Response. Each method creates a fresh NetworkRequest against a host normally
 * read from string resources, sets a GET or POST with an endpoint path also read from resources,
 * and executes it, so no state is shared between calls. Bodies are either form-encoded strings
 * built from URL-encoded values or JSON produced by JsonFactory. Only loginUser calls execute on
 * the request directly; every other method runs it through a new LoginManager, and updatePassword
 * also passes the caller's Session.
 */
package com.jalvirix.delhaize.common.network.factory;

import android.content.Context;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.mockservice.model.MockServiceModel;
import com.jalvirix.delhaize.common.mockservice.network.model.MockServiceConfiguration;
import com.jalvirix.delhaize.common.network.LoginManager;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.NetworkRequest.Response;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.user.ContactUsForm;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.api.model.user.Session;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateUserDetailsRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible to make the requests for the user services. The requests will
 * happen in a synchronous manner.
 */
public class UserResponseFactory {

    /**
     * Scheme passed to every NetworkRequest constructor in this class, so all of these calls go
     * out over HTTPS.
     */
    private static final String PROTOCOL = "https";
    /**
     * Query parameter name that updateUserDetails sends with the value "true" when completeProfile
     * is set, and leaves out otherwise.
     */
    private static final String PARAM_COMPLETE_PROFILE = "completeProfile";

    /**
     * Posts the credentials as a form-encoded body and executes the request itself instead of
     * going through LoginManager.
     */
    public Response loginUser(Context context, String username, char[] password, String request) {

        NetworkRequest networkRequest = new NetworkRequest(PROTOCOL, context.getString(R.string.end_point_host));

        // Both values are URL-encoded so that characters such as & or = in a password cannot break
        // the key=value body; encodeString returns null for a null or empty value.
        String encodedUsername = encodeString(username);
        String encodedPassword = encodeString(new String(password));

        // With no query parameters, the body takes the form username=<encoded>&password=<encoded>,
        // and the form content type is named explicitly.
        networkRequest.setPost(context,
                context.getString(R.string.end_point_post_user_login),
                null, "username=" + encodedUsername + "&password=" + encodedPassword,
                "application/x-www-form-urlencoded");

        return networkRequest.execute();
    }

    /**
     * Serialises the Registration to JSON and posts it as the body; this setPost overload takes no
     * content type argument, unlike the form posts.
     */
    public Response registerUser(Context context, Registration registration) {
        NetworkRequest networkRequest = new NetworkRequest(PROTOCOL, context.getString(R.string.end_point_host));
        String jsonRegistration = JsonFactory.toJson(registration);
        networkRequest.setPost(context, context.getString(R.string.end_point_post_register_in_user),
                null, jsonRegistration);
        LoginManager loginManager = new LoginManager();

        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Logout is a bare POST with neither query parameters nor body.
     */
    public Response logoutUser(Context context) {
        NetworkRequest networkRequest = new NetworkRequest(PROTOCOL, context.getString(R.string.end_point_host));

        networkRequest.setPost(context,
                context.getString(R.string.end_point_post_user_logout), null,
                null);
        LoginManager loginManager = new LoginManager();
        Response response = loginManager.executeRequest(context, networkRequest);

        return response;
    }

    /**
     * Plain GET for the logged-in user, with no parameters or body.
     */
    public Response getLoggedInUser(Context context) {
        NetworkRequest networkRequest = new NetworkRequest(PROTOCOL, context.getString(R.string.end_point_host));

        networkRequest.setGet(context,
                context.getString(R.string.end_point_get_logged_in_user),
                null, null);

        LoginManager loginManager = new LoginManager();
        Response response = loginManager.executeRequest(context, networkRequest);

        return response;
    }

    /**
     * Unlike the login and password calls, the username goes into the parameter map instead of a
     * form body, and the body is null.
     */
    public Response recoverPassword(Context context, String userName) {
        NetworkRequest networkRequest = new NetworkRequest(PROTOCOL, context.getString(R.string.end_point_host));

        HashMap<String, String> requestParameters = new HashMap<>();
        // The value is URL-encoded here before it goes into the map, and it becomes null when
        // userName is null or empty.
        String encodedUsername = encodeString(userName);
        requestParameters.put("username", encodedUsername);

        networkRequest.setPost(context,
                context.getString(R.string.end_point_post_recover_user_passw),
                requestParameters, null);

        LoginManager loginManager = new LoginManager();
        Response response = loginManager.executeRequest(context, networkRequest);

        return response;
    }

    /**
     * Sends the new and old passwords as the form fields password and oldPassword, both
     * URL-encoded in the same way as in loginUser.
     */
    public Response updatePassword(Context context, char[] newPassword, char[] oldPassword, Session session) {
        NetworkRequest networkRequest = new NetworkRequest(PROTOCOL, context.getString(R.string.end_point_host));

        String encodedNewPassword = encodeString(new String(newPassword));
        String encodedOldPassword = encodeString(new String(oldPassword));

        networkRequest.setPost(context,
                context.getString(R.string.end_point_post_update_user_password), null,
                "password=" + encodedNewPassword + "&oldPassword=" + encodedOldPassword,
                "application/x-www-form-urlencoded");

        LoginManager loginManager = new LoginManager();
        // This is the only call in the class that hands a Session to executeRequest, through the
        // three-argument overload.
        Response response = loginManager.executeRequest(context, networkRequest, session);

        return response;
    }

    /**
     * Posts the contact form serialised to JSON, with no query parameters.
     */
    public Response contactUs(Context context, ContactUsForm contactUsForm) {
        NetworkRequest networkRequest = new NetworkRequest(PROTOCOL, context.getString(R.string.end_point_host));
        String jsonContactUsForm = JsonFactory.toJson(contactUsForm);
        networkRequest.setPost(context, context.getString(R.string.end_point_post_contact_us), null,
                jsonContactUsForm);
        LoginManager loginManager = new LoginManager();
        Response response = loginManager.executeRequest(context, networkRequest);
        return response;
    }

    /**
     * Posts the details as JSON; the completeProfile flag only decides whether a query parameter
     * is added.
     */
    public Response updateUserDetails(Context context,
                                      UpdateUserDetailsRequest updateUserDetailsRequest,
                                      boolean completeProfile) {
        NetworkRequest networkRequest = new NetworkRequest(PROTOCOL, context.getString(R.string.end_point_host));
        String jsonUpdateUserDetails = JsonFactory.toJson(updateUserDetailsRequest);
        // Stays null when completeProfile is false, so setPost gets no parameter map; when it is
        // true the map holds exactly completeProfile=true.
        Map<String,String> params = null;
        if(completeProfile) {
            params = new HashMap<>();
            params.put(PARAM_COMPLETE_PROFILE, Boolean.TRUE.toString());
        }

        networkRequest.setPost(context,
                context.getString(R.string.end_point_post_update_user_details), params,
                jsonUpdateUserDetails);
        LoginManager loginManager = new LoginManager();
        Response response = loginManager.executeRequest(context, networkRequest);
        return response;
    }

    /**
     * GET for the language list, with no parameters or body.
     */
    public Response getAvailableLanguages(Context context) {
        NetworkRequest networkRequest = new NetworkRequest(PROTOCOL, context.getString(R.string.end_point_host));

        networkRequest.setGet(context,
                context.getString(R.string.end_point_get_languages),
                null, null);

        LoginManager loginManager = new LoginManager();
        Response response = loginManager.executeRequest(context, networkRequest);

        return response;
    }

    /**
     * Returns null for a null or empty string instead of encoding it; any other value goes through
     * NetworkRequest.urlEncode.
     */
    private String encodeString(String str) {
        return !TextUtils.isEmpty(str) ? NetworkRequest.urlEncode(str) : null;
    }

    /**
     * This is the only method whose host and path can come from somewhere other than the string
     * resources.
     */
    public Response validateVATNumber(Context context, String vatNumber) {
        String hostUrl;
        String endPoint;
        // When the mock-service configurator is enabled, host and path come from the mock
        // configuration registered under "vat-validation" instead of from the resources.
        if (DelhaizeModule.hasMockServiceConfiguratorEnabled(context)) {
            MockServiceConfiguration mockServiceConfiguration = MockServiceModel.getMockServiceConfiguration(context,
                    "vat-validation");
            hostUrl = mockServiceConfiguration.getEndPointHost();
            endPoint = mockServiceConfiguration.getPath();
        } else {
            hostUrl = context.getString(R.string.end_point_host);
            endPoint = context.getString(R.string.end_point_validate_vat);
        }

        NetworkRequest networkRequest = new NetworkRequest(PROTOCOL, hostUrl);
        // String.format fills the endpoint's format specifier with the URL-encoded VAT number, and
        // the path from either branch is formatted the same way.
        networkRequest.setGet(context, String.format(endPoint, NetworkRequest.urlEncode(vatNumber)), null, null);

        LoginManager loginManager = new LoginManager();
        Response response = loginManager.executeRequest(context, networkRequest);
        return response;
    }

    /**
     * GET for the supported countries; host and path both come straight from the resources, with
     * no mock switch.
     */
    public Response getSupportedCountries(Context context) {
        String hostUrl = context.getString(R.string.end_point_host);
        String endPoint = context.getString(R.string.end_point_get_supported_countries);

        NetworkRequest networkRequest = new NetworkRequest(PROTOCOL, hostUrl);
        networkRequest.setGet(context, endPoint, null, null);

        LoginManager loginManager = new LoginManager();
        Response response = loginManager.executeRequest(context, networkRequest);
        return response;
    }

    /**
     * Same pattern as getSupportedCountries, but for the services endpoint.
     */
    public Response getSupportedServices(Context context) {
        String hostUrl = context.getString(R.string.end_point_host);
        String endPoint = context.getString(R.string.end_point_get_services);

        NetworkRequest networkRequest = new NetworkRequest(PROTOCOL, hostUrl);
        networkRequest.setGet(context, endPoint, null, null);

        LoginManager loginManager = new LoginManager();
        Response response = loginManager.executeRequest(context, networkRequest);
        return response;
    }

    /**
     * Selects a service by posting with no parameters or body; the service type is carried inside
     * the path.
     */
    public Response setService(Context context, String serviceType) {
        String hostUrl = context.getString(R.string.end_point_host);
        // getString with a format argument puts serviceType into the resource string; unlike the
        // VAT number, it is inserted without URL-encoding.
        String endPoint = context.getString(R.string.end_point_set_services, serviceType);

        NetworkRequest networkRequest = new NetworkRequest(PROTOCOL, hostUrl);
        networkRequest.setPost(context, endPoint, null, null);

        LoginManager loginManager = new LoginManager();
        Response response = loginManager.executeRequest(context, networkRequest);
        return response;
    }
}
