/*
 * Turns the responses of user-account network calls into event objects that callers receive as
 * plain Objects. Each public method runs one request through a UserResponseFactory and switches on
 * the response code. On success it parses the body into a model with ModelFactory and wraps it in
 * a completion event. Known failures are matched by error text in the body or by reason codes, and
 * the rest go to ErrorEventFactory or become an UnknownErrorEvent. A few paths also write state:
 * the stored password, the session on the application's UserModel, and the supported countries and
 * services in DelhaizePreferences.
 */
package com.jalvirix.delhaize.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.BookSlotEvent;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.user.CompanyVAT;
import com.jalvirix.delhaize.common.network.api.model.user.ContactUsForm;
import com.jalvirix.delhaize.common.network.api.model.user.Languages;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.api.model.user.Session;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.api.model.user.SupportService;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateUserDetailsRequest;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.factory.UserResponseFactory;
import com.jalvirix.delhaize.common.network.otto.ErrorEventFactory;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.AccountBannedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.ContactUsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.DuplicateUserErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetLanguagesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.IncorrectPasswordErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.InvalidPostcodeErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.LogoutCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.MandatoryFieldsEmptyErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.PhoneNumberExistsErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.RecoverPasswordCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.RegistrationCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.SetServiceCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.SupportCountriesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.SupportServicesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.UpdatePasswordCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.UpdateUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.UserDoesNotExistErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.VIESExceptionEvent;
import com.jalvirix.delhaize.common.network.otto.user.ValidateCompanyVATCompleteEvent;
import com.jalvirix.delhaize.common.sharedprefs.PasswSharedPrefs;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * containsErrorString and getReasonCode are not defined in this class, so they come from
 * RequestGroup. The error constants below only take effect through those helpers or through the
 * response-code switches.
 */
public class UserRequests extends RequestGroup {
    /**
     * Compared with the first value of the reasonCode response header in isInvalidPostcode, as a
     * string, so "015" would not match.
     */
    public static final String ERROR_INVALID_POSTCODE = "15";
    /**
     * Used as a case label against response.getCode() in registerUser. It matches only when the
     * response itself carries this value as its code, since it lies outside the HTTP status range.
     */
    public static final int ERROR_MANDATORY_FIELDS_EMPTY = 9999;
    /**
     * Searched for as a substring of a 400 body in validateVATNumber; the spelling must match the
     * text the server sends.
     */
    public static final String ERROR_VIES_UNAVAIABLE = "ViesServiceException";

    // This is the key to look for a possible list of reason codes in the 400
    // error response
    // headers.
    public static final String RESPONSE_ERROR_REASON_CODE = "reasonCode";

    /**
     * These texts are matched against error responses through containsErrorString, so rewording
     * any of them stops the matching error event from being produced.
     */
    private static final String ACCOUNT_BANNED_ERROR_MESSAGE = "Account is banned. Please contact care service";
    private static final String CANNOT_FIND_USER_WITH_UID = "Cannot find user with uid";
    private static final String DUPLICATE_ERROR_MESSAGE = "DuplicateUidException";
    private static final String INCORRECT_PASSWORD_ERROR_MESSAGE = "Incorrect password";
    private static final String USERNAME_ALREADY_IN_USE_ERROR_MESSAGE = "UID already in use";
    private static final String USER_DOES_NOT_EXIST_ERROR_MESSAGE = "User does not exist";
    private static final String PASSWORD_MISMATCH_ERROR_MESSAGE = "Password mismatch";

    /**
     * Assigned once in the constructor. Every request method depends on it to send the call and
     * hand back a NetworkRequest.Response.
     */
    private UserResponseFactory factory;

    public UserRequests(Context context) {
        initialiseFactory(context);
    }

    private void initialiseFactory(Context context) {
        factory = new UserResponseFactory();
    }

    /**
     * The null passed as the last factory argument is forwarded unchanged. A 200 whose body does
     * not parse as a Session breaks out of the switch and ends as an UnknownErrorEvent.
     */
    public Object loginUser(Context context, String username, char[] password) {
        NetworkRequest.Response response = factory.loginUser(context, username, password, null);
        Class<?> requestClass = LoginCompleteEvent.class;

        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                // new String(byte[]) decodes the body with the platform default charset before it
                // is parsed as JSON.
                Object object = ModelFactory.getItem(new String(response.getData()), Session.class);

                if (object != null && object instanceof Session) {
                    return new LoginCompleteEvent(response, (Session) object);
                }
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // With no case break, a 401 without the banned-account text falls through to the
                // default branch and gets the common error event.
                if (this.containsErrorString(response, ACCOUNT_BANNED_ERROR_MESSAGE)) {
                    return new AccountBannedErrorEvent();
                }
            default:
                return ErrorEventFactory.getCommonErrorEvent(response, requestClass);
        }

        return new UnknownErrorEvent(response, requestClass);
    }

    /**
     * Here a 401 always becomes an UnauthorizedErrorEvent. All other non-200 codes, which leave
     * the switch, go to ErrorEventFactory.
     */
    @Deprecated
    public Object logoutUser(Context context) {
        NetworkRequest.Response response = factory.logoutUser(context);
        Class<?> requestClass = LogoutCompleteEvent.class;

        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                return new LogoutCompleteEvent(response);
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return new UnauthorizedErrorEvent(response, requestClass);
        }

        return ErrorEventFactory.getCommonErrorEvent(response, requestClass);
    }

    /**
     * Success is 201 Created, not 200. The original Registration is passed into the completion
     * event together with the parsed User.
     */
    public Object registerUser(Context context, Registration registration) {
        NetworkRequest.Response response = factory.registerUser(context, registration);
        Class<?> requestClass = RegistrationCompleteEvent.class;

        switch (response.getCode()) {
            case HttpURLConnection.HTTP_CREATED:
                Object object = ModelFactory.getItem(new String(response.getData()), User.class);

                if (object != null && object instanceof User) {
                    return new RegistrationCompleteEvent(response, (User) object, registration);
                }
                break;
            // Checks run in order: postcode reason header, duplicate text in the body, then the
            // phone reason code. A response matching more than one gets only the first event, and
            // a 400 matching none becomes an UnknownErrorEvent.
            case HttpURLConnection.HTTP_BAD_REQUEST:
                if (this.isInvalidPostcode(response)) {
                    return new InvalidPostcodeErrorEvent(response, requestClass);
                } else if (this.containsErrorString(response, DUPLICATE_ERROR_MESSAGE)) {
                    return new DuplicateUserErrorEvent(response, RegistrationCompleteEvent.class);
                } else if (this.isPhoneNumberExistsError(response)) {
                    return new PhoneNumberExistsErrorEvent(response, requestClass);
                }
                break;
            // Reached only when the response code equals 9999, which is handled before the default
            // branch.
            case ERROR_MANDATORY_FIELDS_EMPTY:
                return new MandatoryFieldsEmptyErrorEvent(response, requestClass);
            default:
                return ErrorEventFactory.getCommonErrorEvent(response, requestClass);
        }

        return new UnknownErrorEvent(response, requestClass);
    }

    /**
     * Fetches the logged-in user. A 400 is mapped only when the body says the user does not exist;
     * any other 400 falls to UnknownErrorEvent.
     */
    public Object requestUser(Context context) {
        NetworkRequest.Response response = factory.getLoggedInUser(context);
        Class<?> requestClass = GetUserDetailsCompleteEvent.class;

        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                Object object = ModelFactory.getItem(new String(response.getData()), User.class);

                if (object != null && object instanceof User) {
                    return new GetUserDetailsCompleteEvent(response, (User) object);
                }
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                if (this.containsErrorString(response, USER_DOES_NOT_EXIST_ERROR_MESSAGE)) {
                    return new UserDoesNotExistErrorEvent(response, requestClass);
                }
                break;
            default:
                return ErrorEventFactory.getCommonErrorEvent(response, requestClass);
        }

        return new UnknownErrorEvent(response, requestClass);
    }

    /**
     * Success is 202 Accepted, so a 200 reply goes through the default branch to ErrorEventFactory
     * rather than counting as completed.
     */
    public Object recoverPassword(Context context, String emailAddress) {
        NetworkRequest.Response response = factory.recoverPassword(context, emailAddress);
        Class<?> requestClass = RecoverPasswordCompleteEvent.class;

        switch (response.getCode()) {
            case HttpURLConnection.HTTP_ACCEPTED:
                return new RecoverPasswordCompleteEvent(response);
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // The lookup failure text for this call differs from requestUser's, but both
                // produce UserDoesNotExistErrorEvent.
                if (this.containsErrorString(response, CANNOT_FIND_USER_WITH_UID)) {
                    return new UserDoesNotExistErrorEvent(response, requestClass);
                }
                break;
            default:
                return ErrorEventFactory.getCommonErrorEvent(response, requestClass);
        }

        return new UnknownErrorEvent(response, requestClass);
    }

    /**
     * Updates the user's password. On success the new password is stored and
     * the given session is set on the user model.
     *
     * @param password     - The new password.
     * @param oldPassword  - The old password, passed in as parameter for validation.
     * @param sessionToken - The user session, passed in as parameter for validation.
     * @return - An UpdatePasswordCompleteEvent if successful
     */

    public Object updatePassword(Context context, char[] password, char[] oldPassword, Session sessionToken) {
        // The switch has no default, so any code other than 200, 400 or 404 (for example 401 or
        // 500) returns UnknownErrorEvent instead of a common error event.
        Class<?> requestClass = UpdatePasswordCompleteEvent.class;
        NetworkRequest.Response response = factory.updatePassword(context, password, oldPassword, sessionToken);

        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                // Local state changes only after a 200: the new password is saved first, then the
                // given session is put on the user model.
                PasswSharedPrefs.savePassword(context, password);
                // Assumes the application context is a BaseDelhaizeApplication holding a
                // UserModel; another Application class would throw ClassCastException here.
                UserModel model = (UserModel) ((BaseDelhaizeApplication) context
                        .getApplicationContext()).getModel(UserModel.class);
                model.setSession(sessionToken);
                return new UpdatePasswordCompleteEvent(response);
            case HttpURLConnection.HTTP_BAD_REQUEST:
            // Both 400 and 404 are reported as an incorrect password, with no look at the body.
            case HttpURLConnection.HTTP_NOT_FOUND:
                return new IncorrectPasswordErrorEvent(response, requestClass);
        }

        return new UnknownErrorEvent(response, requestClass);
    }

    public Object contactUs(Context context, ContactUsForm contactUs) {

        NetworkRequest.Response response = factory.contactUs(context, contactUs);
        Class<?> requestClass = ContactUsCompleteEvent.class;

        // Only 200 counts as success; every other code, 201 included, goes through
        // ErrorEventFactory.
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                return new ContactUsCompleteEvent(response);
            default:
                return ErrorEventFactory.getCommonErrorEvent(response, requestClass);
        }
    }

    public Object updateUserDetails(Context context, UpdateUserDetailsRequest updateUserDetails,
                                    boolean completeProfile) {
        // completeProfile is forwarded to the factory unchanged and does not affect how the
        // response is mapped.
        NetworkRequest.Response response = factory.updateUserDetails(context, updateUserDetails,
                completeProfile);
        Class<?> requestClass = UpdateUserDetailsCompleteEvent.class;

        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                Object object = ModelFactory.getItem(new String(response.getData()), User.class);

                if (object != null && object instanceof User) {
                    return new UpdateUserDetailsCompleteEvent(response, (User) object);
                }
                break;
            // Order matters as in registerUser: the body is checked for incorrect password, then
            // username in use, then missing user, and only after that for the phone reason code.
            case HttpURLConnection.HTTP_BAD_REQUEST:
                if (this.containsErrorString(response, INCORRECT_PASSWORD_ERROR_MESSAGE)) {
                    return new IncorrectPasswordErrorEvent(response, requestClass);
                } else if (this.containsErrorString(response,
                        USERNAME_ALREADY_IN_USE_ERROR_MESSAGE)) {
                    return new DuplicateUserErrorEvent(response, requestClass);
                } else if (this.containsErrorString(response, USER_DOES_NOT_EXIST_ERROR_MESSAGE)) {
                    return new UserDoesNotExistErrorEvent(response, requestClass);
                } else if (this.isPhoneNumberExistsError(response)) {
                    return new PhoneNumberExistsErrorEvent(response, requestClass);
                }
                break;
            default:
                return ErrorEventFactory.getCommonErrorEvent(response, requestClass);
        }

        return new UnknownErrorEvent(response, requestClass);
    }

    public Object getAvailableLanguages(Context context) {
        NetworkRequest.Response response = factory.getAvailableLanguages(context);
        Class<?> requestClass = GetLanguagesCompleteEvent.class;

        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                Object object = ModelFactory.getItem(new String(response.getData()),
                        Languages.class);

                // The event carries only the list taken from the Languages wrapper, not the
                // wrapper itself.
                if (object != null && object instanceof Languages)
                    return new GetLanguagesCompleteEvent(response,
                            ((Languages) object).getLanguages());
                break;
            default:
                return ErrorEventFactory.getCommonErrorEvent(response, requestClass);
        }

        return new UnknownErrorEvent(response, requestClass);
    }

    /**
     * Unlike the other methods, an unparsable 200, a 400 without the VIES marker, and every other
     * code all end in the same fallback ValidateCompanyVATCompleteEvent built with true.
     */
    public Object validateVATNumber(Context context, String vatNumber) {
        NetworkRequest.Response response = factory.validateVATNumber(context, vatNumber);

        if (response.getCode() == HttpURLConnection.HTTP_OK) {
            CompanyVAT companyVAT = ModelFactory.getItem(new String(response.getData()),
                    CompanyVAT.class);
            if (companyVAT != null)
                return new ValidateCompanyVATCompleteEvent(response, companyVAT);
        } else if (response.getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            String errorString = new String(response.getData());
            // TextUtils.isEmpty guards against an empty body before the substring search.
            if (!TextUtils.isEmpty(errorString) && errorString.contains(ERROR_VIES_UNAVAIABLE))
                return new VIESExceptionEvent(response);
        }
        return new ValidateCompanyVATCompleteEvent(response, true);
    }

    /**
     * Looks only at the first header value. For example ["15", "3"] gives true, ["3", "15"] gives
     * false, and a missing or empty list gives false.
     */
    private boolean isInvalidPostcode(NetworkRequest.Response response) {
        List<String> reasonCodes = response.getHeaders().get(RESPONSE_ERROR_REASON_CODE);
        if (reasonCodes == null || reasonCodes.size() == 0)
            return false;
        else
            return reasonCodes.get(0).equals(ERROR_INVALID_POSTCODE);
    }

    /**
     * Returns a SupportCountriesCompleteEvent whether or not the call succeeds. The boolean tells
     * success, and failure carries a null array.
     */
    public Object getSupportedCountries(Context context) {
        NetworkRequest.Response response = factory.getSupportedCountries(context);
        SupportCountryArray object;

        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                // The raw response text is cached before parsing, so it is stored even if
                // ModelFactory cannot build the array.
                DelhaizePreferences.setSupportedCountries(context, new String(response.getData()));
                object = ModelFactory.getItem(new String(response.getData()),
                        SupportCountryArray.class);
                return new SupportCountriesCompleteEvent(object, true);
            default:
                return new SupportCountriesCompleteEvent(null, false);
        }
    }

    /**
     * On a 200, each returned service code is marked supported in preferences. An empty array
     * still reports success with nothing stored, and a body that does not parse gives
     * UnknownErrorEvent.
     */
    public Object getSupportedServices(Context context) {
        NetworkRequest.Response response = factory.getSupportedServices(context);

        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                SupportService[] object = ModelFactory.getItem(new String(response.getData()),
                        SupportService[].class);
                if (object == null)
                    return new UnknownErrorEvent(response, SupportServicesCompleteEvent.class);
                // Entries are only added here, so codes stored by earlier calls stay in
                // preferences even if a later response omits them.
                for (SupportService service : object)
                    DelhaizePreferences.setServiceTypeSupported(context, service.getCode());
                return new SupportServicesCompleteEvent(response, true);
            default:
                return new UnknownErrorEvent(response, SupportServicesCompleteEvent.class);
        }
    }

    /**
     * After a 200, the flag picks the event: SetServiceCompleteEvent when true, otherwise a
     * BookSlotEvent.
     */
    public Object setSelectedService(Context context, String serviceType, boolean triggerFromServiceSelectionPage) {

        NetworkRequest.Response response = factory.setService(context, serviceType);

        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                if (triggerFromServiceSelectionPage) {
                    return new SetServiceCompleteEvent();
                } else {
                    return new BookSlotEvent();
                }
            default:
                return ErrorEventFactory.getCommonErrorEvent(response, UserRequests.class);
        }
    }

    /**
     * Returns true if the reason code of the response means that a user is
     * already registered with the given phone number
     */
    private boolean isPhoneNumberExistsError(NetworkRequest.Response response) {
        // Unlike isInvalidPostcode, this reads a single reason-code string through the inherited
        // getReasonCode.
        String reasonCodes = getReasonCode(response);

        // The match is an exact string comparison with null checked first, so a value such as "29"
        // without leading zeros does not count.
        return reasonCodes != null && reasonCodes.equals("0029");
    }
}
