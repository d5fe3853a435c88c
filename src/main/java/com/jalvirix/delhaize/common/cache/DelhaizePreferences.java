/*
 * Persists app-wide settings and cached server data in one private SharedPreferences file, named
 * by SHARED_PREFERENCE_KEY, through pairs of static setters and getters keyed by private string
 * constants. The class keeps no state of its own: every method opens the file from the Context it
 * is given, so all callers share the same stored values. Most methods are synchronized on the
 * class, and most writers use commit(), while the language, payment method, password policy,
 * region/city and legal age writers use apply(). Payment methods and the password policy are
 * stored as JSON through ModelFactory. Getters return a fixed default when a key is absent, and
 * some keys have contains-checks that tell a never-stored value from a stored false.
 */
package com.jalvirix.delhaize.common.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordPolicy;
import com.jalvirix.delhaize.common.olp.network.model.PaymentMethod;
import com.jalvirix.delhaize.common.utils.ResourceUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The key constants below are the only link between each setter and its getter, so renaming a key
 * string leaves values written under the old string unreadable.
 */
public class DelhaizePreferences {
    private static final String KEY_LANGUAGE = "language";

    private static final String KEY_FIRST_TIME_OPEN_APP = "first_time_open_app";

    private static final String KEY_LAST_SERVER_CHECK_TIMESTAMP = "last_server_check_timestamp";

    /**
     * Name of the single preferences file that every method here opens; changing it makes all
     * methods start from an empty file.
     */
    public static final String SHARED_PREFERENCE_KEY = "DelhaizePreferences";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    private static final String KEY_MANDATORY_UPDATE = "mandatory_update";

    // Service Notification state
    private static final String KEY_NOTIFICATION_BAR_VISIBILITY = "notification_bar_visibility";
    /**
     * The stored key string differs from the constant's name; the string is what locates saved
     * data, so it has to stay unchanged for existing values to be found.
     */
    private static final String KEY_ANONYMOUS_SLOT = "valid_slot";
    private static final String KEY_ANONYMOUS_POSTCODE = "anonymous_postcode";

    // Promotion for user
    private static final String KEY_PROMOTION_CHANNEL_SUBSCRIBE = "promotion_subcribe";

    // Supported information for country
    private static final String KEY_SUPPORTED_COUNTRIES = "supported_countries";
    /**
     * Flags for the two service types that setServiceTypeSupported turns on; each has a
     * contains-check, so callers can tell a never-received flag from a stored false.
     */
    private static final String KEY_SUPPORTED_PUP = "supported_services_pup";
    private static final String KEY_SUPPORTED_HD = "supported_services_hd";
    private static final String KEY_SERVICE_SELECTION = "service_selection";

    // Store list flag
    private static final String KEY_STORE_LIST_OPENED = "store_list_opened";

    /**
     * Versions read as 0 and URLs as null when nothing was stored, so any stored positive version
     * compares higher than the unset state.
     */
    private static final String KEY_TERM_CONDITION_VERSION = "term_condition_version";
    private static final String KEY_TERM_CONDITION_PDF_URL = "term_condition_pdf_url";

    private static final String KEY_PRIVACY_POLICY_VERSION = "privacy_policy_version";
    private static final String KEY_PRIVACY_POLICY_PDF_URL = "privacy_policy_pdf_url";

    private static final String KEY_STATIC_TERMS_ACCEPTED = "static_term_condition_accepted";

    // Order number and order value
    private static final String KEY_ORDER_NUMBER = "order_number";
    /**
     * Kept under its own key next to the order number string; each is written by a separate call,
     * so one can change without the other.
     */
    private static final String KEY_ORDER_VALUE = "order_value";

    // Supported payment methods
    private static final String KEY_SUPPORTED_PAYMENT_METHODS = "supported_payment_methods";

    // Password policy
    private static final String KEY_PASSWORD_POLICY = "password_policy";

    /**
     * Written by setLegalAgeChecked and read by isLegalAgeConfirmed; both method names act on this
     * one key.
     */
    private static final String KEY_LEGAL_AGE = "legal_age";

    private static final String KEY_REGION_CITY = "region_city";

    /**
     * Returns null until setLanguage has stored a value, so callers must handle the absent case
     * themselves.
     */
    public static String getLanguage(final Context context) {
        final SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        return sp.getString(KEY_LANGUAGE, null);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a
     * following getLanguage in the same process already sees the new value; passing null removes
     * the key.
     */
    public static void setLanguage(final Context context, final String language) {
        final SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_LANGUAGE, language);
        editor.apply();
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the file is stored; its
     * boolean success result is ignored here, as in the other commit()-based setters.
     */
    public static synchronized void setFlagFirstTimeOpenApp(final Context context, final boolean value) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_TIME_OPEN_APP, value);
        editor.commit();
    }

    /**
     * Defaults to false, so this reads false until setFlagFirstTimeOpenApp(true) has been called.
     */
    public static synchronized boolean isFirstTimeOpenApp(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_FIRST_TIME_OPEN_APP, false);
    }

    /**
     * The stamp should come from System.currentTimeMillis(), the clock that
     * shouldRecheckServerTimestamp subtracts it from.
     */
    public static synchronized void setLastServerCheckTimestamp(final Context context, long lastServerCheckTimestamp) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_LAST_SERVER_CHECK_TIMESTAMP, lastServerCheckTimestamp);
        editor.commit();
    }

    public static synchronized boolean shouldRecheckServerTimestamp(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // When nothing was stored, the default 0 makes waitTime the whole current epoch time, far
        // above one day, so the result is true.
        long waitTime = System.currentTimeMillis() - sp.getLong(KEY_LAST_SERVER_CHECK_TIMESTAMP, 0);

        // 86400000ms => 1 day (24hours)
        if (waitTime == 0 || waitTime > 86400000L) {
            return true;
        } else {
            return false;
        }
    }


    public static synchronized void setMandatoryUpdateInfo(final Context context, boolean isMandatoryUpdate) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_MANDATORY_UPDATE, isMandatoryUpdate);
        editor.commit();
    }

    /**
     * Defaults to false, so a missing value reads as no mandatory update.
     */
    public static synchronized boolean isMandatoryUpdate(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_MANDATORY_UPDATE, false);
    }

    /**
     * Only NOTIFICATION_BAR_INVISIBLE and NOTIFICATION_BAR_DISMISSED have a meaning in the checks
     * below. Any other value is neither invisible nor dismissed.
     */
    public static synchronized void setKeyNotificationBarVisibility(final Context context, final int value) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_NOTIFICATION_BAR_VISIBILITY, value);
        editor.commit();
    }

    public static synchronized int getNotificationBarVisibility(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // A never-set bar counts as invisible.
        return sharedPreferences.getInt(KEY_NOTIFICATION_BAR_VISIBILITY, BaseDelhaizeActivity.NOTIFICATION_BAR_INVISIBLE);
    }

    // Status 2 marks a notification bar dismissed by the user
    public static synchronized boolean isNotificationBarDismissed(final Context context) {
        // Calling the synchronized getter while already holding the class lock works because Java
        // monitors are reentrant.
        return getNotificationBarVisibility(context) == BaseDelhaizeActivity.NOTIFICATION_BAR_DISMISSED;
    }

    public static synchronized boolean isNotificationbarInvisible(final Context context) {
        // A never-written value and a stored invisible constant both give true; only some other
        // stored value gives false.
        return getNotificationBarVisibility(context) == BaseDelhaizeActivity.NOTIFICATION_BAR_INVISIBLE;
    }

    public static synchronized void setKeyValidAnonymousSlot(final Context context, final boolean value) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_ANONYMOUS_SLOT, value);
        editor.commit();
    }

    /**
     * Defaults to false, so an unset slot reads as not valid.
     */
    public static synchronized boolean isKeyValidAnonymousSlot(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_ANONYMOUS_SLOT, false);
    }

    /**
     * Passing null removes the key, after which getKeyAnonymousPostcode returns null again.
     */
    public static synchronized void setKeyAnonymousPostcode(Context context, String postcode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_ANONYMOUS_POSTCODE, postcode);
        editor.commit();
    }

    public static synchronized String getKeyAnonymousPostcode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Returns null when no postcode has been saved.
        return sharedPreferences.getString(KEY_ANONYMOUS_POSTCODE, null);
    }


    public static synchronized void setPromotionChannelSubscribe(Context context, boolean isSubcribed) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_PROMOTION_CHANNEL_SUBSCRIBE, isSubcribed);
        editor.commit();
    }

    public static synchronized boolean isPromotionChannelSubscribed(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_PROMOTION_CHANNEL_SUBSCRIBE, false);
    }

    /**
     * Separates a never-stored subscription from a stored false, which
     * isPromotionChannelSubscribed cannot do because both read as false there.
     */
    public static synchronized boolean isContainsChannel(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.contains(KEY_PROMOTION_CHANNEL_SUBSCRIBE);
    }

    public static synchronized void setSupportedCountries(Context context, String supportedCountries) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_SUPPORTED_COUNTRIES, supportedCountries);
        editor.commit();
    }

    public static synchronized String getSupportedCountries(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SUPPORTED_COUNTRIES, null);
    }

    /**
     * Because a null put removes the key, this is true exactly when getSupportedCountries would
     * return a non-null string.
     */
    public static synchronized boolean isContainsSupportedCountries(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.contains(KEY_SUPPORTED_COUNTRIES);
    }

    /**
     * Only ever sets flags to true: an unknown string changes nothing, and no flag is cleared, so
     * an earlier true stays. Matching is exact and case-sensitive, a null serviceType throws
     * NullPointerException at the first equals, and the setter calls re-enter the class lock
     * already held.
     */
    public static synchronized void setServiceTypeSupported(final Context context, final String serviceType) {
        if (serviceType.equals("CLICK_AND_COLLECT")) {
            setServicesPUPSupported(context, true);
        }
        if (serviceType.equals("HOME_DELIVERY")) {
            setServicesHDSupported(context, true);
        }
    }

    public static synchronized void setServicesPUPSupported(final Context context, final boolean isSupported) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_SUPPORTED_PUP, isSupported);
        editor.commit();
    }

    public static synchronized boolean isServicePUPSupported(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Reads false both when the flag was stored as false and when it was never stored;
        // isContainsServicesPUP separates the two.
        return sharedPreferences.getBoolean(KEY_SUPPORTED_PUP, false);
    }

    public static synchronized boolean isContainsServicesPUP(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.contains(KEY_SUPPORTED_PUP);
    }

    public static synchronized void setServicesHDSupported(final Context context, final boolean isSupported) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_SUPPORTED_HD, isSupported);
        editor.commit();
    }

    public static synchronized boolean isServiceHDSupported(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Reads false both when the flag was stored as false and when it was never stored;
        // isContainsServicesHD separates the two.
        return sharedPreferences.getBoolean(KEY_SUPPORTED_HD, false);
    }

    public static synchronized boolean isContainsServicesHD(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.contains(KEY_SUPPORTED_HD);
    }


    public static synchronized void setServiceSelectionPageDismissedByUser(final Context context, final boolean isDismissed) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_SERVICE_SELECTION, isDismissed);
        editor.commit();
    }

    public static synchronized boolean isServiceSelectionPageDismissedByUser(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Defaults to false, so the page counts as not dismissed until this flag is set.
        return sharedPreferences.getBoolean(KEY_SERVICE_SELECTION, false);
    }

    public static synchronized void setStoreListPageOpened(final Context context, final boolean isOpened) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_STORE_LIST_OPENED, isOpened);
        editor.commit();
    }

    public static synchronized boolean isStoreListPageOpened(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Defaults to false, so the list counts as not yet opened on first use.
        return sharedPreferences.getBoolean(KEY_STORE_LIST_OPENED, false);
    }


    public static synchronized void setKeyTermConditionVersion(final Context context, final int value) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_TERM_CONDITION_VERSION, value);
        editor.commit();
    }

    public static synchronized int getKeyTermConditionVersion(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Returns 0 when no version was stored.
        return sharedPreferences.getInt(KEY_TERM_CONDITION_VERSION, 0);
    }

    public static synchronized void setKeyTermConditionPdfUrl(final Context context, final String value) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_TERM_CONDITION_PDF_URL, value);
        editor.commit();
    }

    public static synchronized String getKeyTermConditionPdfUrl(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Returns null when no URL was stored.
        return sharedPreferences.getString(KEY_TERM_CONDITION_PDF_URL, null);
    }

    public static synchronized void setKeyPrivacyPolicyVersion(final Context context, final int value) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_PRIVACY_POLICY_VERSION, value);
        editor.commit();
    }

    public static synchronized int getKeyPrivacyPolicyVersion(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Returns 0 when no version was stored, the same as the terms version.
        return sharedPreferences.getInt(KEY_PRIVACY_POLICY_VERSION, 0);
    }

    public static synchronized void setKeyPrivacyPolicyPdfUrl(final Context context, final String value) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PRIVACY_POLICY_PDF_URL, value);
        editor.commit();
    }

    public static synchronized String getKeyPrivacyPolicyPdfUrl(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_PRIVACY_POLICY_PDF_URL, null);
    }

    /**
     * Takes no flag and always stores true; nothing in this class sets the key back to false.
     */
    public static synchronized void setStaticPreferencesAccepted(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_STATIC_TERMS_ACCEPTED, true);
        editor.commit();
    }

    public static synchronized boolean getStaticPreferencesAccepted(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Reads false until setStaticPreferencesAccepted has run.
        return sharedPreferences.getBoolean(KEY_STATIC_TERMS_ACCEPTED, false);
    }

    public static synchronized void setKeyOrderNumber(final Context context, final String value) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_ORDER_NUMBER, value);
        editor.commit();
    }

    public static synchronized String getKeyOrderNumber(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Returns null when no order number was stored.
        return sharedPreferences.getString(KEY_ORDER_NUMBER, null);
    }

    public static synchronized void setKeyOrderValue(final Context context, final float value) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(KEY_ORDER_VALUE, value);
        editor.commit();
    }

    public static synchronized Float getKeyOrderValue(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // getFloat returns a primitive that is boxed here, so the result is never null; an unset
        // value reads as 0.0f, the same as a stored zero.
        return sharedPreferences.getFloat(KEY_ORDER_VALUE, 0.0f);
    }

    public static synchronized void setSupportedPaymentMethods(final Context context,
                                                               final List<PaymentMethod> paymentMethods) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Replaces any earlier list with the whole new one serialized as JSON; the getter parses
        // it as a PaymentMethod array, so the round trip needs the JSON to be an array.
        editor.putString(KEY_SUPPORTED_PAYMENT_METHODS, ModelFactory.toJson(paymentMethods));
        editor.apply();
    }

    public static synchronized List<PaymentMethod> getSupportedPaymentMethods(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final String supportedPaymentMethods = sharedPreferences.getString(KEY_SUPPORTED_PAYMENT_METHODS, null);
        // No stored value gives the immutable Collections.emptyList(); a stored one gives a
        // fixed-size Arrays.asList view, so callers can add or remove on neither result.
        return supportedPaymentMethods == null ? Collections.emptyList()
                : Arrays.asList(ModelFactory.getItem(supportedPaymentMethods, PaymentMethod[].class));
    }

    public static synchronized PasswordPolicy getPasswordPolicy(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY,
                Context.MODE_PRIVATE);

        // The bundled raw resource is read before getString runs, even when a policy is stored,
        // because Java evaluates the default argument first.
        String jsonPasswordPolicy = sharedPreferences.
                getString(KEY_PASSWORD_POLICY, ResourceUtils.getResAsString(context, R.raw.password_policy));
        // Covers a stored empty string, which getString returns unchanged, by falling back to the
        // bundled resource JSON.
        if (TextUtils.isEmpty(jsonPasswordPolicy)) {
            jsonPasswordPolicy = ResourceUtils.getResAsString(context, R.raw.password_policy);
        }
        return ModelFactory.getItem(jsonPasswordPolicy, PasswordPolicy.class);
    }

    public static synchronized void setPasswordPolicy(final Context context, @NonNull final PasswordPolicy passwordPolicy) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY,
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as JSON that getPasswordPolicy parses with ModelFactory.getItem, so both sides
        // must agree on the PasswordPolicy shape.
        editor.putString(KEY_PASSWORD_POLICY, ModelFactory.toJson(passwordPolicy)).apply();
    }

    public static String getRegionAndCity(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY,
                Context.MODE_PRIVATE);
        // Returns an empty string, not null, when nothing is stored or after clearRegionAndCity.
        return sharedPreferences.getString(KEY_REGION_CITY, "");
    }

    public static void setRegionAndCity(final Context context, final String region, final String city) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY,
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Joins both parts into one string, e.g. region "North" and city "Oldtown" become "North,
        // Oldtown"; a null part is formatted as the text "null". Only the combined string is
        // stored.
        editor.putString(KEY_REGION_CITY, String.format("%s, %s", region, city)).apply();
    }

    public static void clearRegionAndCity(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY,
                Context.MODE_PRIVATE);
        // Removes the key instead of storing an empty string, so the getter's "" default applies
        // afterwards.
        sharedPreferences.edit().remove(KEY_REGION_CITY).apply();
    }

    /**
     * Only reads, and defaults to false until setLegalAgeChecked stores true.
     */
    public static boolean isLegalAgeConfirmed(final Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCE_KEY,
                Context.MODE_PRIVATE).getBoolean(KEY_LEGAL_AGE, false);
    }

    public static void setLegalAgeChecked(final Context context, boolean checked) {
        // apply() changes the in-memory value at once and writes to disk asynchronously, so
        // isLegalAgeConfirmed sees the new value right away.
        context.getSharedPreferences(SHARED_PREFERENCE_KEY,
                Context.MODE_PRIVATE).edit().putBoolean(KEY_LEGAL_AGE, checked).apply();
    }
}
