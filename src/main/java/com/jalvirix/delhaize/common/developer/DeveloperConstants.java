/*
 * Holds compile-time switches and preset values for development builds: top-level flags, nested
 * groups that switch logging categories and stub factories, values for pre-filling login,
 * registration and forgotten-password forms, service credentials, and codes and keys for location
 * results. Each boolean, int and String here is a compile-time constant, so callers inline its
 * value, and a change takes effect only after the code that uses it is recompiled.
 */
package com.jalvirix.delhaize.common.developer;

/**
 * Purpose: Store constants dedicated just for developers. Useful for debugging etc.
 */

public class DeveloperConstants {

    /**
     * Because these are static final booleans, code guarded by if (FLAG) can be dropped by the
     * compiler when the flag is false.
     */
    public static final boolean LOGGING_ENABLED = true;

    public static final boolean STRICT_MODE_ENABLED = false;

    public static final boolean SYNC_STATE_UI_ENABLED = true;

    public static final boolean ACCEPT_ANY_HTTPS_CERT = false;

    public static final int HIDE_OVERLAY_ANIMATION_DURATION = 400;

    public static final int HANDLE_DELAY = 100;

    /**
     * Per-category switches, each read separately from LOGGING_ENABLED in this class.
     */
    public static class Logging {
        public static final boolean LOG_NETWORK = true;
        public static final boolean LOG_JSON_TO_OBJECT_CONVERSION = true;
        public static final boolean LOG_CART = true;
        public static final boolean LOG_UNAVAILABLE_PRODUCTS = true;
    }

    /**
     * One switch per data area, each set on its own.
     */
    public static class StubFactories {
        public static final boolean STUB_MYLIST = false;
        public static final boolean STUB_CATALOG = false;
        public static final boolean STUB_CART = false;
        public static final boolean STUB_USER = false;
        public static final boolean STUB_STORES = false;
        public static final boolean STUB_ORDER = false;
    }

    /*
    * This is for Developer mode to pre-fill
    */
    public static final String PREFILL_USERNAME = "";
    public static final String PREFILL_REGISTRATION_FIRST_NAME = "";
    public static final String PREFILL_REGISTRATION_LAST_NAME = "Bloggs";
    public static final String PREFIL_FORGOTTEN_PASSWORD = "";

    public static final boolean PREFILL_LOGIN_DETAILS = false;
    public static final boolean PREFILL_REGISTRATION_DETAILS = false;
    public static final boolean PREFILL_FORGOT_PASSWORD = false;
    public static final int PREFILL_REGISTRATION_TITLE = 0;
    public static final String PREFILL_REGISTRATION_EMAIL = "";
    public static final String PREFILL_REGISTRATION_CONFIRM_EMAIL = "";
    public static final String PREFILL_REGISTRATION_PASSWORD = "qwerty123";
    public static final String PREFILL_REGISTRATION_CONFIRM_PASSWORD = "qwerty123";
    public static final int PREFILL_REGISTRATION_DAY = 8;
    public static final int PREFILL_REGISTRATION_MONTH = 0;
    public static final int PREFILL_REGISTRATION_YEAR = 29;
    /**
     * Unlike the other values, this is a mutable array: final fixes only the reference, so a write
     * into its elements is seen by every user of the constant, and it is not inlined the way the
     * other constants are.
     */
    public static final char[] PREFILL_PASSWORD = "password".toCharArray();

    public static final String PREFILL_REGISTRATION_CARD_NUMBER = "";

    public static final String PREFILL_REGISTRATION_POSTCODE = "1000";

    public static final String PREFILL_REGISTRATION_HOUSE_NUMBER = "1";
    public static final String PREFILL_REGISTRATION_BOX = "1";
    public static final String PREFILL_REGISTRATION_MOBILE_NUMBER = "1234567890";
    public static final String PREFILL_REGISTRATION_PHONE_NUMBER = "1234567890";
    public static final String PREFILL_REGISTRATION_STREET_NAME = "blah street";

    public static final boolean PREFILL_REGISTRATION_MYDH_CHECK = true;
    public static final boolean PREFILL_REGISTRATION_SMS_CHECK = true;
    public static final boolean PREFILL_REGISTRATION_DHDIRECT_CHECK = true;

    public static final int PREFILL_REGISTRATION_MOBILE_PHONE_PREFIX = 0;
    public static final int PREFILL_REGISTRATION_HOME_PHONE_PREFIX = 0;
    public static final int PREFILL_REGISTRATION_CUSTOMER_TYPE = 0;

    // Twitter

    public static final String TWITTER_CONSUMER_KEY = ""; // Replace with Twitter consumer key
    public static final String TWITTER_CONSUMER_SECRET = ""; // Replace with Twitter consumer secret

    public static final String TWITTER_CALLBACK_URL = "http://www.shop.example";
    public static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

    public static final String CREDENTIAL_USER_NAME = ""; // Replace with Credential
    public static final String CREDENTIAL_PASSWORD = ""; // Replace with Credential

    // Google Map

    public static final String GOOGLE_MAP_API_KEY = "";

    // Check for success or failure when getting the location
    public static final int SUCCESS_RESULT_LOCATION = 20;
    public static final int SUCCESS_RESULT_SEARCH = 30;
    public static final int FAILURE_RESULT = 1;

    /**
     * Prefix for the keys below; RECEIVER, for example, is PACKAGE_NAME + ".RECEIVER". Because the
     * concatenation is constant, changing the prefix renames all three keys, and the code that
     * puts a value and the code that reads it must use the same key.
     */
    public static final String PACKAGE_NAME = "com.jalvirix.delhaize.common.location.model";
    // Key used in Intent
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    // Key used in Intent
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";

    // Scandit API key
    public static final String SCANDIT_API_KEY = "";
}
