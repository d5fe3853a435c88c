/*
 * Holds the signed-in user's state in one model: the session, the cached user details, the
 * language list and a flag for a logout in progress. Public request methods start background tasks
 * named by CacheKey strings, so each kind of request runs at most once at a time. Results come
 * back as Otto bus events, and the @Subscribe handlers use them to set the session, cache the user
 * and start follow-up requests; for example, a finished login resyncs cart and lists and then asks
 * for user details. Logout runs in two phases: logout() sets loggingOut and forces a cart sync,
 * then a cart-sync completion, skip or matching error event starts LogoutUserTask, which wipes
 * saved preferences and other models' data and posts LogoutCompleteEvent. The RxJava methods near
 * the end call the web API directly for regions, cities, confirmation rules and subscriptions.
 */
package com.jalvirix.delhaize.common.models;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.ltc.model.CouponModel;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.UserRequests;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.user.AgeConfirmationResponse;
import com.jalvirix.delhaize.common.network.api.model.user.Cities;
import com.jalvirix.delhaize.common.network.api.model.user.ConfirmationRule;
import com.jalvirix.delhaize.common.network.api.model.user.ContactUsForm;
import com.jalvirix.delhaize.common.network.api.model.user.Language;
import com.jalvirix.delhaize.common.network.api.model.user.LegalAgeRuleValue;
import com.jalvirix.delhaize.common.network.api.model.user.PhoneNotificationRuleValue;
import com.jalvirix.delhaize.common.network.api.model.user.Regions;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;
import com.jalvirix.delhaize.common.network.api.model.user.Session;
import com.jalvirix.delhaize.common.network.api.model.user.ShortSubscription;
import com.jalvirix.delhaize.common.network.api.model.user.SupportCountryArray;
import com.jalvirix.delhaize.common.network.api.model.user.SupportService;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateUserDetailsRequest;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.network.exception.RuleValidationException;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncRequestCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.cart.CartSyncRequestIgnoredEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;
import com.jalvirix.delhaize.common.network.otto.user.ContactUsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetLanguagesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.GetUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.LanguageChangedEvent;
import com.jalvirix.delhaize.common.network.otto.user.LoginCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.LogoutCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.LogoutStartedEvent;
import com.jalvirix.delhaize.common.network.otto.user.PasswordPolicyNotMet;
import com.jalvirix.delhaize.common.network.otto.user.RecoverPasswordCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.RegistrationCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.SetServiceCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.SupportCountriesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.SupportServicesCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.UpdatePasswordCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.UpdateUserDetailsCompleteEvent;
import com.jalvirix.delhaize.common.network.otto.user.ValidateCompanyVATCompleteEvent;
import com.jalvirix.delhaize.common.sharedprefs.PasswSharedPrefs;
import com.jalvirix.delhaize.common.sharedprefs.PlusCardSharedPrefs;
import com.jalvirix.delhaize.common.sharedprefs.SessionSharedPrefs;
import com.jalvirix.delhaize.common.thread.MultiThreadAsyncTask;
import com.jalvirix.delhaize.common.tracking.TrackingHelper;
import com.jalvirix.delhaize.common.utils.Utils;
import com.jalvirix.delhaize.common.web.WebRequestManager;
import com.squareup.otto.Subscribe;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.HttpException;

// TODO major refactoring required
public class UserModel extends Model {

    /**
     * Also used for log output by the static nested task classes.
     */
    private static final String TAG = UserModel.class.getSimpleName();

    /**
     * Keys that name each kind of request. Each public request method checks its key with
     * isRequestActive and marks it with addActiveRequest before starting a task, so a second call
     * of the same kind is dropped while the first is still marked. CHANGE_LANGUAGE is only ever
     * removed, at the end of changeAppLanguage.
     */
    public static class CacheKey {
        public static final String LOGIN = "login";
        public static final String CHANGE_LANGUAGE = "change_language";
        public static final String REQUEST_PASSWORD = "request_password";
        public static final String REGISTER = "register";
        public static final String USER_DETAILS = "user_details";
        public static final String COMPANY_VAT = "company_vat";
        public static final String SUPPORT_COUNTRIES = "supported_countries";
        public static final String SUPPORT_SERVICES = "supported_services";
        public static final String SET_SERVICE = "set_service";
        public static final String CONTACT_US = "contact_us";
        public static final String UPDATE_PASSWORD = "update_password";
        public static final String UPDATE_USER_DETAILS = "update_user_details";
        // Not used
        public static final String PASSWORD_POLICY = "password_policy";
    }

    public static class IntentMessage {
        public static final String EVENT_LOGIN = "com.jalvirix.delhaize.common.models.user.MESSAGE_LOGIN";
        public static final String EVENT_LOGIN_COMPLETE = "com.jalvirix.delhaize.common.models.user.MESSAGE_LOGIN_COMPLETE";
        public static final String EVENT_LOGOUT_COMPLETE = "com.jalvirix.delhaize.common.models.user.MESSAGE_LOGOUT_COMPLETE";
    }

    /**
     * Short aliases for the two service code strings.
     */
    public static class ServiceType {
        public static final String HD = "HOME_DELIVERY";
        public static final String PUP = "CLICK_AND_COLLECT";
    }

    /**
     * Filled from resources by the constructor, then replaced by the list that arrives in
     * GetLanguagesCompleteEvent.
     */
    private Language[] languages;
    /**
     * Marked volatile because LogoutUserTask clears user and session on its own thread while other
     * code reads them.
     */
    private volatile User user;
    private volatile Session session;
    /**
     * True from logout() until LogoutUserTask finishes. While it is set, isLoggedIn reports false
     * and the cart-sync and error handlers know they should continue the logout.
     */
    private volatile boolean loggingOut = false;
    /**
     * Carried from logout(boolean) into LogoutCompleteEvent, so listeners know whether to show a
     * confirmation.
     */
    private boolean showLogoutAcknowledgment = true;

    /**
     * The languages are loaded first. getSession then restores any session saved in shared
     * preferences, so isLoggedIn is correct straight after construction.
     */
    public UserModel(Context context) {
        super(context);
        initialiseLanguages();
        getSession();
    }

    @Override
    public void setApiModelData(String cacheKey, Object model) {
    }

    /**
     * Replaces the resource-based list with the fetched languages and reapplies the device
     * locale's language. Because that code is never null, the saved language preference is not
     * consulted here. Finally it requests user details, which only goes ahead when a session
     * exists.
     */
    @Subscribe
    public void getAvailableLanguagesComplete(GetLanguagesCompleteEvent completeEvent) {
        languages = completeEvent.getLanguages();
        changeLanguage(Locale.getDefault());
        requestUserDetails();
    }

    /**
     * Caches the user first. updateSession then saves the email and full name and, when no session
     * is held, starts a silent login with the stored password.
     */
    @Subscribe
    public void getUserDetailsComplete(GetUserDetailsCompleteEvent userDetailsComplete) {
        Log.d(TAG, "userDetailsComplete()");
        setRetrievedUser(userDetailsComplete.getUser());
        updateSession(userDetailsComplete.getUser());
    }

    /**
     * The session is set before the cart and list resyncs and before requestUserDetails, so those
     * steps see the user as logged in; requestUserDetails needs isLoggedIn to be true.
     */
    @Subscribe
    public void loginComplete(LoginCompleteEvent loginComplete) {
        Log.d(TAG, "loginComplete()");
        setSession(loginComplete.getSession());
        // Re-sync both cart and list
        CartModel cartModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);
        cartModel.forceClientCartSync();
        ListModel listModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(ListModel.class);
        listModel.syncClientServerLists();
        requestUserDetails();
    }

    /**
     * Stores the registration's email and password as credentials, creating an empty Session if
     * none is held, and caches the returned user. No login request is started here.
     */
    @Subscribe
    public void registrationComplete(RegistrationCompleteEvent registrationComplete) {
        Log.d(TAG, "registrationComplete()");
        Registration registration = registrationComplete.getRegistration();
        setLoginCredentials(registration.getEmail(), registration.getPassword());
        setRetrievedUser(registrationComplete.getUser());
    }

    /**
     * Handled the same way as getUserDetailsComplete: the updated user replaces the cached one,
     * and the saved email and name are refreshed.
     */
    @Subscribe
    public void updateUserDetailsComplete(UpdateUserDetailsCompleteEvent completeEvent) {
        setRetrievedUser(completeEvent.getUser());
        updateSession(completeEvent.getUser());
    }

    /**
     * Static so LoginUserTask can call it with its own context. The session and the password are
     * written to two separate preference stores.
     */
    public static void saveUserCredential(Context context, Session session, char[] password) {
        SessionSharedPrefs.saveSession(context, session);
        PasswSharedPrefs.savePassword(context, password);
    }

    /**
     * Only the language part of the locale is used; for example, a French locale for Belgium gives
     * "fr".
     */
    public void changeLanguage(Locale locale) {
        changeLanguage(locale.getLanguage());
    }

    /**
     * A null code makes changeAppLanguage fall back to the saved preference, then the device
     * language, then the default locale.
     */
    public void changeLanguage(String languageCode) {
        changeAppLanguage(languageCode);
    }

    /**
     * Clears the stored api key and the key and expiry time of the current session.
     */
    public void cleanUpExpiredSession() {
        SessionSharedPrefs.cleanApiKey(getContext());
        // The Session object itself is kept, with its username; only the key and the expiry are
        // cleared.
        if (session != null) {
            session.setSessionKey(null);
            session.setSessionExpiryTime(null);
        }
    }

    /**
     * Builds one Language per entry from two parallel resource arrays, using the title for both
     * name fields. If the lengths differ it throws IllegalArgumentException, and when called from
     * the constructor that stops the model from being created.
     */
    private void initialiseLanguages() {
        String[] languagesTitle = getContext().getResources().getStringArray(R.array.mobile___default_supported_languages_title);
        String[] languagesIsoCode = getContext().getResources().getStringArray(R.array.mobile___default_supported_languages_isocode);

        if (languagesTitle.length != languagesIsoCode.length) {
            throw new IllegalArgumentException("The languages title and iso code arrays should be aligned!!!");
        }

        int numLanguages = languagesIsoCode.length;
        languages = new Language[numLanguages];
        for (int i = 0; i < numLanguages; i++) {
            Language language = new Language(false, languagesIsoCode[i], languagesTitle[i], languagesTitle[i]);
            languages[i] = language;
        }
    }

    /**
     * Throws away any list fetched from the server and rebuilds the list from resources.
     */
    public void refreshSupportLanguages() {
        // TODO get languages from cds store
        initialiseLanguages();
    }

    public Language[] getRetrievedLanguages() {
        return this.languages;
    }

    public User getRetrievedUser() {
        return this.user;
    }

    /**
     * Loads the session lazily from shared preferences. It can still return null when nothing is
     * saved, and in that case the load is tried again on every call.
     */
    public Session getSession() {
        if (session == null) {
            session = SessionSharedPrefs.getSession(getContext());
        }
        return session;
    }

    /**
     * Holding a session is not enough: from logout() until LogoutUserTask clears loggingOut, this
     * returns false so other syncs stop.
     */
    public boolean isLoggedIn() {
        return  !loggingOut && session != null;
    }

    public void login(String userName, char[] password) {
        login(userName, password, false);
    }

    /**
     * silentUpdate is handed to the task's base class; updateSession passes true when it logs in
     * again with stored credentials. A call made while a login is still marked active is dropped,
     * including its password.
     */
    public void login(String userName, char[] password, boolean silentUpdate) {
        String cacheKey = CacheKey.LOGIN;
        if (!isRequestActive(cacheKey)) {
            addActiveRequest(cacheKey);
            new LoginUserTask(getContext().getApplicationContext(), this, cacheKey, userName, password, silentUpdate).execute(null, null);
        }
    }

    public void logout() {
        logout(true);
    }

    /**
     * Each cart-sync event received while loggingOut is set starts proceedLogout. Calling this
     * again during a logout resets both flags and forces another cart sync.
     */
    public void logout(boolean showLogoutAcknowledgment) {
        Log.d(TAG, "Logging out");
        // Flag that we are logging out so that all other syncs are prevented.
        loggingOut = true;
        // Pass forward whether we need to show a confirmation.
        this.showLogoutAcknowledgment = showLogoutAcknowledgment;

        // Inform all other Models to clean up resources
        BusProvider.getInstance().post(new LogoutStartedEvent());

        // Remove the stored plus card number.
        if (hasPlusCardNumber()) {
            unregisterPlusCard(getPlusCardNumber());
        }

        // Upload cart to server
        CartModel cartModel = ((BaseDelhaizeApplication) getContext().getApplicationContext()).getModel(CartModel.class);
        cartModel.forceClientCartSync();
        // Logout proceeds once the cart sync events are caught
    }

    /**
     * Returns true if a Plus Card number is stored on the device.
     */
    public boolean hasPlusCardNumber() {
        String userPlusCardNumber = getPlusCardNumber();
        // A null number and an empty string both count as no card.
        return !TextUtils.isEmpty(userPlusCardNumber);
    }

    public String getPlusCardNumber() {
        return PlusCardSharedPrefs.getPlusCardNumber(getContext());
    }

    /**
     * An invalid number is neither saved nor tracked, and the method returns false. For a valid
     * number, tracking is reported only after the number is saved.
     */
    public boolean registerPlusCardNumber(String plusCardNumber) {
        boolean valid = Utils.isPlusCardNumberValid(plusCardNumber);
        if (valid) {
            PlusCardSharedPrefs.savePlusCardNumber(getContext(), plusCardNumber);
            TrackingHelper.trackMyPlusCard(getContext(), DelhaizeModule.hasMyPlusCard(getContext()));
        }
        return valid;
    }

    /**
     * Removes the stored number and resets the conflict-resolved flag to false, then reports the
     * tracking state.
     */
    public void unregisterPlusCard(String plusCardNumber) {
        PlusCardSharedPrefs.cleanPlusCardNumber(getContext());
        PlusCardSharedPrefs.setPlusCardConflictResolved(getContext(), false);
        TrackingHelper.trackMyPlusCard(getContext(), DelhaizeModule.hasMyPlusCard(getContext()));
    }

    public String normalisedPlusCardNumber(String plusCardNumber) {
        // Prepend zeros until the plus card number is 13 characters long.
        int length = plusCardNumber.length();
        // For example, "12345" has length 5, so 8 zeros are added in front, giving
        // "0000000012345". Numbers of 13 or more characters are returned unchanged.
        if (length < 13) {
            int numOfZeros = 13 - plusCardNumber.length();
            String leadingZeros = Utils.appendTimesSubString("0", numOfZeros);
            plusCardNumber = leadingZeros.concat(plusCardNumber);
        }
        return plusCardNumber;
    }

    /**
     * Second phase of logout: once the cart has synced, or its sync was skipped (see the next
     * handler), the cleanup thread starts. Outside a logout these events are ignored here.
     */
    @Subscribe
    public void onCartSyncFinished(CartSyncRequestCompleteEvent event) {
        if (loggingOut) {
            proceedLogout();
        }
    }

    @Subscribe
    public void onCartSyncIgnored(CartSyncRequestIgnoredEvent event){
        if (loggingOut) {
            proceedLogout();
        }
    }

    /**
     * A network failure counts as the end of the cart sync only when
     * Utils.checkErrorEventClassesMatch ties the error to CartSyncRequestCompleteEvent. This way a
     * failed cart upload does not block logout, while errors from other requests are ignored.
     */
    @Subscribe
    public void noInternetError(NoInternetErrorEvent errorEvent) {
        if(Utils.checkErrorEventClassesMatch(errorEvent, CartSyncRequestCompleteEvent.class) && loggingOut) {
            proceedLogout();
        }
    }

    /**
     * Same rule as noInternetError, applied to timeouts.
     */
    @Subscribe
    public void requestTimeoutError(RequestTimeoutErrorEvent errorEvent) {
        if(Utils.checkErrorEventClassesMatch(errorEvent, CartSyncRequestCompleteEvent.class) && loggingOut) {
            proceedLogout();
        }
    }

    /**
     * Same rule as noInternetError, applied to unknown errors.
     */
    @Subscribe
    public void unknownError(UnknownErrorEvent errorEvent) {
        if(Utils.checkErrorEventClassesMatch(errorEvent, CartSyncRequestCompleteEvent.class) && loggingOut) {
            proceedLogout();
        }
    }

    /**
     * Runs the cleanup on a new plain Thread, which is given the application context.
     */
    private void proceedLogout(){
        Thread logoutThread = new LogoutUserTask(getContext().getApplicationContext(), this);
        logoutThread.start();
    }

    public void recoverPassword(String userName) {
        Log.d(TAG, "requestPasswordRecovery()");
        String cacheKey = CacheKey.REQUEST_PASSWORD;
        // The key is marked active before the task starts. While it stays marked, further calls
        // are dropped without being queued.
        if (!isRequestActive(cacheKey)) {
            addActiveRequest(cacheKey);
            new RequestPasswordTask(getContext().getApplicationContext(), this, cacheKey, userName).execute(null, null);
        }
    }

    /**
     * The credentials from the registration are stored only when RegistrationCompleteEvent
     * arrives, in registrationComplete.
     */
    public void registerUser(Registration registration) {
        Log.d(TAG, "registerUser()");
        String cacheKey = CacheKey.REGISTER;
        if (!isRequestActive(cacheKey)) {
            addActiveRequest(cacheKey);
            new RegisterUserTask(getContext().getApplicationContext(), this, cacheKey, registration).execute(null, null);
        }
    }

    /**
     * When not logged in, including during a logout, this only logs an error and starts no
     * request.
     */
    public void requestUserDetails() {
        if (isLoggedIn()) {
            Log.d(TAG, "requestUserDetails()");
            String cacheKey = CacheKey.USER_DETAILS;
            if (!isRequestActive(cacheKey)) {
                addActiveRequest(cacheKey);
                new RequestUserDetailsTask(getContext().getApplicationContext(), this, cacheKey).execute();
            }
        } else {
            Log.e(TAG, "Attempted to request user details when not logged in.");
        }
    }

    public void validateCompanyVATNumber(String vat) {
        String cacheKey = CacheKey.COMPANY_VAT;
        if (!isRequestActive(cacheKey)) {
            addActiveRequest(cacheKey);
            new ValidateCompanyVATTask(getContext().getApplicationContext(), this, cacheKey, vat).execute(null, null);
        }
    }

    public void getSupportedCountries() {
        String cacheKey = CacheKey.SUPPORT_COUNTRIES;
        if (!isRequestActive(cacheKey)) {
            addActiveRequest(cacheKey);
            new GetSupportedCountriesTask(getContext().getApplicationContext(), this, cacheKey).execute(null, null);
        }
    }

    public void getSupportedServices() {
        String cacheKey = CacheKey.SUPPORT_SERVICES;
        if (!isRequestActive(cacheKey)) {
            addActiveRequest(cacheKey);
            new GetSupportedServicesTask(getContext().getApplicationContext(), this, cacheKey).execute(null, null);
        }
    }

    /**
     * A second call made while one is active is dropped, so a different service passed in that
     * call is lost.
     */
    public void setService(String service, boolean triggerFromServiceSelectionPage) {
        String cacheKey = CacheKey.SET_SERVICE;
        if (!isRequestActive(cacheKey)) {
            addActiveRequest(cacheKey);
            new SetServiceTask(getContext().getApplicationContext(), this, cacheKey, service, triggerFromServiceSelectionPage).execute();
        }
    }

    public void sendContactUsForm(ContactUsForm contactUs) {
        Log.d(TAG, "Send contact us form");
        String cacheKey = CacheKey.CONTACT_US;
        if (!isRequestActive(cacheKey)) {
            addActiveRequest(cacheKey);
            new ContactUsTask(getContext().getApplicationContext(), this, cacheKey, contactUs).execute(null, null);
        }
    }

    /**
     * Changes only the in-memory session; saveUserCredential is what writes it to preferences.
     */
    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * The request uses the session passed in here, not the model's own session.
     */
    public void updatePassword(char[] oldPassword, char[] newPassword, Session session) {
        Log.d(TAG, "Update password request");
        String cacheKey = CacheKey.UPDATE_PASSWORD;
        if (!isRequestActive(cacheKey)) {
            addActiveRequest(cacheKey);
            new UpdatePasswordTask(getContext().getApplicationContext(), this, cacheKey, oldPassword, newPassword, session).execute(null, null);
        }
    }

    public void updateUserDetails(UpdateUserDetailsRequest updateUserDetails) {
        updateUserDetails(updateUserDetails, false);
    }

    /**
     * completeProfile is passed on to the request. The result comes back through
     * updateUserDetailsComplete, which also refreshes the saved email and name.
     */
    public void updateUserDetails(UpdateUserDetailsRequest updateUserDetails, boolean completeProfile) {
        Log.d(TAG, "Update user details request");
        String cacheKey = CacheKey.UPDATE_USER_DETAILS;
        if (!isRequestActive(cacheKey)) {
            addActiveRequest(cacheKey);
            new UpdateUserDetailsTask(getContext().getApplicationContext(), this, cacheKey,
                updateUserDetails, completeProfile).execute(null, null);
        }
    }

    /**
     * Loads the bundled country list when none is saved. It also reloads the list when the first
     * saved country has an empty phone code; a saved list with no countries is kept as it is.
     */
    public void initialiseCountriesFromPreloadJson() {
        if (!DelhaizePreferences.isContainsSupportedCountries(getContext())) {
            new SaveCountriesFromResourcesTask().execute(getContext());
        } else {
            SupportCountryArray supportCountries =
                    ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(getContext()), SupportCountryArray.class);
            if (supportCountries.getCountries() != null && supportCountries.getCountries().length > 0 && Utils.isEmpty(supportCountries.getCountries()[0].getPhoneCode())) {
                new SaveCountriesFromResourcesTask().execute(getContext());
            }
        }
    }

    /**
     * Runs only when neither service type is marked as supported; one marked type is enough to
     * skip the load.
     */
    public void initialiseServicesFromPreloadJson() {
        if (!DelhaizePreferences.isContainsServicesPUP(getContext()) && !DelhaizePreferences.isContainsServicesHD(getContext())) {
            new SaveServicesFromResourceTask().execute(getContext());
        }
    }

    /**
     * Returns an empty Maybe when no country code is known. Otherwise the country ISO code fills
     * the endpoint path, and the request's single result becomes a Maybe.
     */
    public Maybe<Regions> getRegions() {
        String countryCodeIso = getCountryCodeIso();
        return countryCodeIso == null ? Maybe.empty()
                : WebRequestManager.getApi().getRegions(getContext().getString(R.string.end_point_regions, countryCodeIso)).toMaybe();
    }

    /**
     * Empty when either the country code or regionIso is null; otherwise both codes are formatted
     * into the endpoint path.
     */
    public Maybe<Cities> getRegionCities(String regionIso) {
        String countryCodeIso = getCountryCodeIso();

        return countryCodeIso != null && regionIso != null
            ? WebRequestManager.getApi().getRegionCities(getContext().getString(R.string.end_point_region_cities, countryCodeIso, regionIso)).toMaybe()
            : Maybe.empty();
    }

    /**
     * mergeWith subscribes to both submissions together. The Completable completes when both have
     * completed and fails on the first error.
     */
    public Completable submitRules(final ConfirmationRule<LegalAgeRuleValue> legalAgeRule,
                                   final ConfirmationRule<PhoneNotificationRuleValue> phoneNotificationRule) {
        return submitLegalAgeRule(legalAgeRule)
            .mergeWith(submitPhoneNotificationRule(phoneNotificationRule));
    }

    /**
     * The rule name fills the endpoint path and the rule's value is sent as the body. Errors pass
     * through handleLegalAgeRulesError, which may replace them with a RuleValidationException.
     */
    public Completable submitLegalAgeRule(final ConfirmationRule<LegalAgeRuleValue> legalAgeRule) {
        return WebRequestManager.getApi().submitLegalAgeRule(getContext().getString(R.string.end_point_submit_rule, legalAgeRule.getRuleName()),
            legalAgeRule.getValue())
                .onErrorResumeNext(throwable -> Completable.error(handleLegalAgeRulesError(legalAgeRule.getRuleName(), throwable)));
    }

    /**
     * doOnComplete copies the submitted number, country code and SMS flag into the cached user
     * only after success, so a failed submit leaves the user unchanged.
     */
    public Completable submitPhoneNotificationRule(final ConfirmationRule<PhoneNotificationRuleValue> phoneNotificationRule) {
        return WebRequestManager.getApi()
            .submitPhoneNotificationRule(
                getContext().getString(R.string.end_point_submit_rule, phoneNotificationRule.getRuleName()),
                phoneNotificationRule.getValue())
            .doOnComplete(() -> updateUsersPhoneData(phoneNotificationRule))
            .onErrorResumeNext(throwable -> Completable.error(handleLegalAgeRulesError(phoneNotificationRule.getRuleName(), throwable)));
    }

    /**
     * Changes the cached User in place; no request is made and no event is posted.
     */
    private void updateUsersPhoneData(final ConfirmationRule<PhoneNotificationRuleValue> phoneNotificationRule) {
        PhoneNotificationRuleValue value = phoneNotificationRule.getValue();
        User user = getRetrievedUser();
        user.setMobileNumber(value.getMobilePhoneNumber());
        user.setMobileNumberCode(value.getMobileCountryCode());
        user.setSmsAlert(value.isSmsAlert());
    }

    /**
     * Only a 400 response with an error body is examined. Jackson reads reasonCode from the JSON
     * body, and path().asText() yields an empty string when the field is missing. The one code
     * compared below turns the error into a RuleValidationException that carries the rule name;
     * every other error is returned unchanged.
     */
    private Throwable handleLegalAgeRulesError(String ruleName, Throwable throwable) throws IOException {
        if (throwable instanceof HttpException) {
            if (((HttpException) throwable).code() == HttpURLConnection.HTTP_BAD_REQUEST && ((HttpException) throwable).response().errorBody() != null) {
                ObjectMapper mapper = new ObjectMapper();
                // string() consumes the error body. If reading or parsing it throws IOException,
                // that exception leaves the resume function, so the Completable still fails.
                String reasonCode = mapper.readTree(((HttpException) throwable).response().errorBody().string()).path("reasonCode").asText();

                if ("0028".equals(reasonCode)) {
                    throwable = new RuleValidationException(ruleName, reasonCode);
                }
            }
        }
        return throwable;
    }

    /**
     * Asks for both rules by name in one call and pairs them in an AgeConfirmationResponse. The
     * filter turns the result into a Maybe that stays empty unless at least one rule still needs
     * harvesting.
     */
    public Maybe<AgeConfirmationResponse> getPreCheckoutConfirmationRules() {
        return WebRequestManager.getApi()
            .getConfirmationRules(
                getContext().getString(R.string.end_point_get_rules),
                Arrays.asList("legalAge", "mobileNotification"))
            .map(response -> {
                ConfirmationRule<LegalAgeRuleValue> legalAgeRule = response.get("legalAge");
                ConfirmationRule<PhoneNotificationRuleValue> phoneNotificationRule = response.get("mobileNotification");
                return new AgeConfirmationResponse(legalAgeRule, phoneNotificationRule);
            })
            .filter(response -> response.getLegalAge().isNeedToHarvest() || response.getMobileNotification().isNeedToHarvest());
    }

    /**
     * Uses only the ISO code of the first saved country. Returns null when nothing is saved, when
     * the list is empty or when that code is empty; callers turn null into an empty Maybe.
     */
    @Nullable
    private String getCountryCodeIso() {
        SupportCountryArray supportCountries = ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(getContext()), SupportCountryArray.class);
        return (supportCountries != null && supportCountries.getCountries() != null && supportCountries.getCountries().length > 0
            && !Utils.isEmpty(supportCountries.getCountries()[0].getIsocode())) ? supportCountries.getCountries()[0].getIsocode() : null;
    }

    // ****************************** private methods ***********************************
    private void changeAppLanguage(String languageCode) {
        // The code is resolved in this order: the argument, the saved preference, the device
        // language (only when checking is enabled and that language is supported), then the
        // default locale.
        Log.d(TAG, "changeAppLanguage(" + languageCode + ")");
        BaseDelhaizeApplication delhaizeApp = ((BaseDelhaizeApplication) getContext().getApplicationContext());

        if (languageCode == null) {
            // Not passed in use the language preference
            languageCode = DelhaizePreferences.getLanguage(getContext());
        }

        if (languageCode == null) {
            // If still null - get the device locale
            String localeLanguage = Locale.getDefault().getLanguage();

            // Use the device language only if it is supported, otherwise fall back to the default locale
            if (DelhaizeModule.shouldCheckSupportedLanguages(getContext())
                    && Utils.isLanguageSupported(getContext(), localeLanguage)) {
                languageCode = localeLanguage;
            } else {
                languageCode = getContext().getString(R.string.default_locale);
            }
        }

        // Now check defined default language code
        if (languageCode.equals(getContext().getString(R.string.default_language_code))) {
            // This maps the configured default language code to the default locale string, so the
            // two are treated as one language and switching between them causes no change.
            languageCode = getContext().getString(R.string.default_locale);
        }

        String oldCode = delhaizeApp.getLanguageUsed();
        // All of the clearing below runs only on a real change; asking again for the language
        // already in use just posts the event.
        if (!languageCode.equals(oldCode)) {
            delhaizeApp.setLanguageUsed(languageCode);

            // Clear data that depends on language
            CatalogModel catalogModel = delhaizeApp.getModel(CatalogModel.class);
            catalogModel.clearHomeScreenImagesData();

            // Clear all Orders
            OrderModel orderModel = delhaizeApp.getModel(OrderModel.class);
            orderModel.clearAllOrderData();
            // Clear products
            catalogModel.clearAllProductData();

            delhaizeApp.forceLocaleChange();

            if (DelhaizeModule.hasLoadToCard(getContext())) {
                // Clear coupons
                CouponModel couponModel = (CouponModel) delhaizeApp.getModel(CouponModel.class);
                couponModel.clearCouponsCache(true);
            }

            // Re-sync cart
            CartModel cartModel = ((CartModel) delhaizeApp.getModel(CartModel.class));
            cartModel.forceClientCartSync();

            Log.d(TAG, "ChangeLanguageTask. New Language = " + languageCode);
        }
        // Posted on every call, whether or not the language changed.
        BusProvider.getInstance().post(new LanguageChangedEvent());
        removeActiveRequest(CacheKey.CHANGE_LANGUAGE);
    }

    /**
     * Creates an empty Session when none is held so the username has somewhere to go; the session
     * is then saved together with the password.
     */
    private void setLoginCredentials(String userName, char[] password) {
        if (session == null) {
            session = new Session();
        }
        session.setUsername(userName);
        // TODO handle the password encryption
        saveUserCredential(getContext(), session, password);
    }

    private void setRetrievedUser(User retrievedUser) {
        Log.d(TAG, "User object successfully cached in UserModel");
        user = retrievedUser;
    }

    /**
     * The user's uid is stored as both the saved email and the session username. With no session
     * held, a silent login with the saved password starts. Its completion requests user details
     * again, and that second pass finds a session and stops the chain.
     */
    private void updateSession(User user) {
        Log.d(TAG, "updateSession()");
        String username = user.getUid();
        SessionSharedPrefs.saveUserEmail(getContext(), username);
        String userFullName = user.getFullName();
        SessionSharedPrefs.saveUserFullName(getContext(), userFullName);
        if (session != null) {
            session.setUsername(username);
        } else {
            login(username, PasswSharedPrefs.getPassword(getContext()), true);
        }
    }

    // ***************************** private classes **************************************
    static class RegisterUserTask extends GetApiModelTaskOtto {
        Registration registration;

        public RegisterUserTask(Context context, Model model, String cacheKey, Registration registration) {
            super(context, model, RegistrationCompleteEvent.class, cacheKey);
            this.registration = registration;
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            // Don't retrieve this data from disk
            return null;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            UserRequests userRequests = new UserRequests(context);
            Object response = userRequests.registerUser(context, registration);
            return response;
        }
    }

    /**
     * Sends only the user name; the result event is RecoverPasswordCompleteEvent.
     */
    static class RequestPasswordTask extends GetApiModelTaskOtto {
        String userName;

        public RequestPasswordTask(Context context, Model model, String cacheKey, String userName) {
            super(context, model, RecoverPasswordCompleteEvent.class, cacheKey);
            this.userName = userName;
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            UserRequests userRequests = new UserRequests(context);
            Object response = userRequests.recoverPassword(context, userName);
            return response;
        }
    }

    /**
     * Besides making the request, this task processes the response itself before returning it to
     * the base task.
     */
    static class LoginUserTask extends GetApiModelTaskOtto {
        UserModel model;
        String userName;
        char[] password;

        public LoginUserTask(Context context, Model userModel, String cacheKey, String userName, char[] password, boolean silentUpdate) {
            super(context, userModel, LoginCompleteEvent.class, cacheKey, silentUpdate);
            this.model = (UserModel) userModel;
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            Log.d(TAG, "LoginUserTask is being Executed");
            UserRequests userRequests = new UserRequests(context);
            Object response = userRequests.loginUser(context, userName, password);
            // On success the credentials are saved before the policy check, and the session
            // becomes current only if the password policy is met. Otherwise the stored key and
            // expiry are cleared and the response is replaced by PasswordPolicyNotMet.
            if (response != null && response instanceof LoginCompleteEvent) {
                final Session session = ((LoginCompleteEvent) response).getSession();
                Log.d(TAG, "Session Expiry Time:" + session.getSessionExpiryTime());
                Log.d(TAG, "Session Username:" + session.getUsername());
                // When this setting is on, cached product data is cleared on every successful
                // login.
                if (DelhaizeModule.showLimitedAssortmentIcon(context)) {
                    DatabaseModel dbModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
                    dbModel.clearProductData();
                }
                saveUserCredential(context, session, password);
                // Don't allow the user to proceed unless the password policy is met
                if (session.isPasswordPolicyMet()) {
                    model.session = session;
                } else {
                    UserModel userModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(UserModel.class);
                    userModel.cleanUpExpiredSession();
                    response = new PasswordPolicyNotMet(session);
                }
            } else {
                if (response != null && response instanceof NetworkErrorEvent) {
                    NetworkErrorEvent errorEvent = (NetworkErrorEvent) response;
                    // On a 401 response, log out if a session exists
                    if (errorEvent.getResponse().getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        UserModel userModel = (UserModel) ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(UserModel.class);
                        // getSession() can load a session saved in preferences, so a stored
                        // session alone is enough to trigger the full logout flow.
                        if (userModel.getSession() != null) {
                            userModel.logout();
                        }
                    }
                }
                Log.d(TAG, "Response is null or is not instanceof LoginCompleteEvent");
            }
            return response;
        }
    }

    /**
     * Parses the bundled JSON list of services and marks each service code as supported.
     * Afterwards it posts SupportServicesCompleteEvent with no data if either type is now marked.
     */
    private static class SaveServicesFromResourceTask extends MultiThreadAsyncTask<Object, Void, String> {
        private Context context;
        @Override
        protected String doInBackground(Object... params) {
            // The context comes in as the first execute argument and is kept in a field so
            // onPostExecute can use it.
            context = (Context)params[0];
            saveServicesToDisk();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (DelhaizePreferences.isContainsServicesHD(context) || DelhaizePreferences.isContainsServicesPUP(context)) {
                BusProvider.getInstance().post(new SupportServicesCompleteEvent(null, false));
            }
        }

        private void saveServicesToDisk() {
            InputStream is = context.getResources().openRawResource(R.raw.support_services);
            SupportService[] services = ModelFactory.getItem(Utils.getStringFromInputStream(is), SupportService[].class);
            for(SupportService service : services) {
                DelhaizePreferences.setServiceTypeSupported(context, service.getCode());
            }
        }
    }

    /**
     * Stores the bundled country JSON text in preferences as it is.
     */
    private static class SaveCountriesFromResourcesTask extends MultiThreadAsyncTask<Object, Void, String> {
        private Context context;

        @Override
        protected String doInBackground(Object... params) {
            context = (Context)params[0];
            saveCountriesToDisk();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Parses the saved text again and posts the list with true only when the parse gives a
            // result.
            SupportCountryArray countries = ModelFactory.getItem(DelhaizePreferences.getSupportedCountries(context), SupportCountryArray.class);
            if (countries != null) {
                BusProvider.getInstance().post(new SupportCountriesCompleteEvent(countries, true));
            }
        }

        private void saveCountriesToDisk() {
            InputStream is = context.getResources().openRawResource(R.raw.support_countries);
            DelhaizePreferences.setSupportedCountries(context, Utils.getStringFromInputStream(is));
        }
    }

    /**
     * The user it returns reaches getUserDetailsComplete.
     */
    static class RequestUserDetailsTask extends GetApiModelTaskOtto {
        public RequestUserDetailsTask(Context context, Model model, String cacheKey) {
            super(context, model, GetUserDetailsCompleteEvent.class, cacheKey);
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            UserRequests userRequests = new UserRequests(context);
            return userRequests.requestUser(context);
        }
    }

    /**
     * The VAT number is sent unchanged; the result event is ValidateCompanyVATCompleteEvent.
     */
    static class ValidateCompanyVATTask extends GetApiModelTaskOtto {
        private final String vat;

        public ValidateCompanyVATTask(Context context, UserModel userModel, String cacheKey, String vat) {
            super(context, userModel, ValidateCompanyVATCompleteEvent.class, cacheKey);
            this.vat = vat;
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            UserRequests userRequests = new UserRequests(context);
            Object response = userRequests.validateVATNumber(context, vat);
            return response;
        }
    }

    /**
     * The returned list arrives as SupportCountriesCompleteEvent.
     */
    static class GetSupportedCountriesTask extends GetApiModelTaskOtto {
        public GetSupportedCountriesTask(Context context, UserModel userModel, String cacheKey) {
            super(context, userModel, SupportCountriesCompleteEvent.class, cacheKey);
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            UserRequests userRequests = new UserRequests(context);
            Object response = userRequests.getSupportedCountries(context);
            return response;
        }
    }

    /**
     * The returned services arrive as SupportServicesCompleteEvent.
     */
    static class GetSupportedServicesTask extends GetApiModelTaskOtto {
        public GetSupportedServicesTask(Context context, UserModel userModel, String cacheKey) {
            super(context, userModel, SupportServicesCompleteEvent.class, cacheKey);
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            UserRequests userRequests = new UserRequests(context);
            Object response = userRequests.getSupportedServices(context);
            return response;
        }
    }

    static class UpdatePasswordTask extends GetApiModelTaskOtto {
        char[] password;
        char[] oldPassword;
        private Session session;

        public UpdatePasswordTask(Context context, Model userModel, String cacheKey, char[] oldPassword, char[] password, Session session) {
            super(context, userModel, UpdatePasswordCompleteEvent.class, cacheKey);
            this.password = oldPassword;
            this.oldPassword = password;
            this.session = session;
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            UserRequests userRequests = new UserRequests(context);
            return userRequests.updatePassword(context, password, oldPassword, session);
        }
    }

    /**
     * Sends the form as given; completion arrives as ContactUsCompleteEvent.
     */
    static class ContactUsTask extends GetApiModelTaskOtto {
        ContactUsForm contactUs;
        public ContactUsTask(Context context, Model userModel, String cacheKey, ContactUsForm contactUs) {
            super(context, userModel, ContactUsCompleteEvent.class, cacheKey);
            this.contactUs = contactUs;
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            UserRequests userRequests = new UserRequests(context);
            return userRequests.contactUs(context, contactUs);
        }
    }

    /**
     * Both the service string and the flag are passed to the request unchanged.
     */
    static class SetServiceTask extends GetApiModelTaskOtto {
        String serviceType;
        boolean triggerFromServiceSelection;

        public SetServiceTask(Context context, UserModel userModel, String cacheKey, String serviceType, boolean triggerFromServiceSelection) {
            super(context, userModel, SetServiceCompleteEvent.class, cacheKey);
            this.serviceType = serviceType;
            this.triggerFromServiceSelection = triggerFromServiceSelection;
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            // do not retrieve any data from disk for this operation.
            return null;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            UserRequests userRequests = new UserRequests(context);
            return userRequests.setSelectedService(context, serviceType, triggerFromServiceSelection);
        }
    }

    /**
     * The returned user reaches updateUserDetailsComplete.
     */
    static class UpdateUserDetailsTask extends GetApiModelTaskOtto {
        private final UpdateUserDetailsRequest updateUserDetails;
        private final boolean completeProfile;

        public UpdateUserDetailsTask(Context context, UserModel userModel, String cacheKey, UpdateUserDetailsRequest updateUserDetails, boolean completeProfile) {
            super(context, userModel, UpdateUserDetailsCompleteEvent.class, cacheKey);
            this.updateUserDetails = updateUserDetails;
            this.completeProfile = completeProfile;
        }

        @Override
        protected Object getApiModelFromDisk(Context context) {
            return null;
        }

        @Override
        protected Object getApiModelRequest(Context context, String url, String cacheKey, String eTag) {
            UserRequests userRequests = new UserRequests(context);
            Object response = userRequests.updateUserDetails(context, updateUserDetails, completeProfile);
            return response;
        }
    }

    /**
     * cleanUp runs every step in order on this thread. Only afterwards is loggingOut cleared and
     * LogoutCompleteEvent posted, so listeners receive the event after the wipe and isLoggedIn
     * stays false throughout.
     */
    static class LogoutUserTask extends Thread {
        UserModel model;
        Context context;

        public LogoutUserTask(Context context, UserModel model) {
            this.model = model;
            this.context = context;
        }

        @Override
        public void run() {
            cleanUp(context);

            // Cleared only after the session has been set to null, so isLoggedIn never becomes
            // true again in between.
            model.loggingOut = false;
            BusProvider.getInstance().post(new LogoutCompleteEvent(null, model.showLogoutAcknowledgment));
        }

        private void cleanUp(Context context) {
            Log.d(TAG, "Clean up data from current session.");

            NetworkRequest.clearCookies();
            BaseDelhaizeApplication app = (BaseDelhaizeApplication) model.getContext().getApplicationContext();
            app.setCanShowLoginPrompt(true);
            // Clean all shared prefs
            SessionSharedPrefs.cleanSession(context);
            PasswSharedPrefs.cleanPassword(context);
            // Resets the anonymous postcode and slot and the page flags to their initial values.
            DelhaizePreferences.setKeyAnonymousPostcode(context, "");
            DelhaizePreferences.setKeyValidAnonymousSlot(context, false);
            DelhaizePreferences.setServiceSelectionPageDismissedByUser(context, false);
            DelhaizePreferences.setStoreListPageOpened(context, false);
            DelhaizePreferences.setKeyNotificationBarVisibility(context, BaseDelhaizeActivity.NOTIFICATION_BAR_INVISIBLE);

            DelhaizePreferences.setLegalAgeChecked(context, false);

            // Clean user details
            model.user = null;
            model.session = null;
            // The session is already null at this point, so this call only clears the stored api
            // key.
            model.cleanUpExpiredSession();

            // Erase user's list
            ListModel myListModel = app.getModel(ListModel.class);
            myListModel.clearMyList();

            // TODO Append pending changes to old User ID
            myListModel.listsFetched = false;

			if (DelhaizeModule.hasLoadToCard(context)){
				// Erase user's Coupons
				CouponModel couponModel = (CouponModel) app.getModel(CouponModel.class);
				couponModel.clearCouponsCache(false);
			}

            StoreModel storeModel = app.getModel(StoreModel.class);
            // set favourite store to null
            storeModel.clearFavouriteStores();
            // Default Store
            storeModel.resetToDefaultStore();

            // Clear all Orders
            OrderModel orderModel = app.getModel(OrderModel.class);
            orderModel.clearAllOrderData();
            DatabaseModel databaseModel = app.getModel(DatabaseModel.class);
            databaseModel.clearAllOrderData();

            // Clear All Reminders
            ReminderModel reminderModel = app.getModel(ReminderModel.class);
            reminderModel.clearAllReminders();
            databaseModel.clearAllReminders();

            // Clear stored products
            databaseModel.clearProductData();

            // The cart is reset only after lists, coupons, stores, orders, reminders and products
            // have been cleared.
            CartModel cartModel = app.getModel(CartModel.class);
            cartModel.resetCart();

            // Uses the static application instance rather than app. Categories are saved to disk
            // and then rebuilt from getCategoriesSync on this cleanup thread.
            CatalogModel catalogModel = BaseDelhaizeApplication.getInstance().getModel(CatalogModel.class);
            catalogModel.saveCategoriesToDisk();
            catalogModel.populateCategoriesTree(catalogModel.getCategoriesSync(context, null));
        }
    }

    /**
     * Posts the list to the subscriptions endpoint and maps the response to its result string;
     * errors pass through unchanged.
     */
    public Single<String> submitSubscriptions(List<ShortSubscription> submitSubscriptions) {
        return WebRequestManager.getApi().submitSubscriptions(getContext().getString(R.string.submit_subscriptions), submitSubscriptions)
                .map(response -> response.getResult());
    }
}
