/*
 * Holds string and int constants for analytics tracking: dotted "digitalData." keys that name data
 * fields, and plain values such as page names, action labels, channel names, yes/no answers,
 * numbered event codes and "sc"-prefixed cart events. The class declares no methods, and every
 * field is public static final. The few composite page names are compile-time constants built by
 * concatenating APP_STATE. Filter keys form a 5-by-3 grid whose sizes are repeated in
 * MAX_FACET_NUMBER and MAX_FACET_TRACKING_VALUE. Several constants share the same string, so
 * String.equals cannot tell them apart.
 */
package com.jalvirix.delhaize.common.tracking;

public final class TrackingConstants {

    // == General ==

    public static final String CURRENCY_CODE = "EUR";

    /**
     * Key for the count of filters in use; the keys for each filter's type and values are in
     * FILTER_TYPE and FILTER_VALUE below.
     */
    public static final String FILTER_NUMBER = "digitalData.page.filters.numberUsed";
    public static final String DATA_INTERNAL_CAMPAIGN = "digitalData.page.attributes.internalCampaign";
    public static final String DATA_CARD_LOCATION = "digitalData.page.attributes.addCardLocation";
    public static final String DATA_COUPON_ID = "digitalData.page.attributes.couponID";
    /**
     * "home" is a separate string from PAGE_HOMEPAGE ("homepage") and DATA_HOMEPAGE
     * ("market:homepage"), so none of the three matches another under equals.
     */
    public static final String HOME_PAGE = "home";
    // pages and processing
    public static final String DATA_PAGE_ID = "digitalData.page.pageInfo.pageID";
    /**
     * Key for the page type; the list and detail values that follow are plain values, not dotted
     * keys.
     */
    public static final String DATA_PAGETYPE = "digitalData.page.category.pageType";
    /**
     * DATA_PROCESSING_LIST and DATA_PAGE_TYPE_LIST are both "list pages". The detail pair on the
     * next lines differs ("product details page" vs "product details screen"), so only the list
     * pair is interchangeable.
     */
    public static final String DATA_PROCESSING_LIST = "list pages";
    public static final String DATA_PAGE_TYPE_LIST = "list pages";
    /**
     * Same string as PAGE_PRODUCT_DETAILS. DATA_PAGE_TYPE_DETAIL likewise equals
     * CONTENT_PRODUCT_DETAILS_SCREEN, and each copy is its own literal, so editing one copy leaves
     * the other unchanged.
     */
    public static final String DATA_PROCESSING_DETAIL = "product details page";
    public static final String DATA_PAGE_TYPE_DETAIL = "product details screen";

    /**
     * Indexed from zero while the key names count from one, so FILTER_TYPE[0] is the "type1" key
     * and FILTER_TYPE[4] the "type5" key. Its length of 5 equals MAX_FACET_NUMBER.
     */
    public static final String FILTER_TYPE[] = {
            "digitalData.page.filters.type1",
            "digitalData.page.filters.type2",
            "digitalData.page.filters.type3",
            "digitalData.page.filters.type4",
            "digitalData.page.filters.type5"
    };
    /**
     * FILTER_VALUE[i][j] is the key for value j+1 of filter type i+1. For example,
     * FILTER_VALUE[1][2] is "digitalData.page.filters.type2Value3". There are 5 rows of 3 entries
     * each, and any index outside 0..4 or 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public static final String FILTER_VALUE[][] = {
            {
                    "digitalData.page.filters.type1Value1",
                    "digitalData.page.filters.type1Value2",
                    "digitalData.page.filters.type1Value3"
            },
            {
                    "digitalData.page.filters.type2Value1",
                    "digitalData.page.filters.type2Value2",
                    "digitalData.page.filters.type2Value3"
            },
            {
                    "digitalData.page.filters.type3Value1",
                    "digitalData.page.filters.type3Value2",
                    "digitalData.page.filters.type3Value3"

            },
            {
                    "digitalData.page.filters.type4Value1",
                    "digitalData.page.filters.type4Value2",
                    "digitalData.page.filters.type4Value3"
            },
            {
                    "digitalData.page.filters.type5Value1",
                    "digitalData.page.filters.type5Value2",
                    "digitalData.page.filters.type5Value3"

            }
    };
    /**
     * Equals the length 3 of each FILTER_VALUE row. The number is a separate literal, so changing
     * it does not add or remove array entries.
     */
    public static final int MAX_FACET_TRACKING_VALUE = 3;
    /**
     * Equals the length 5 of FILTER_TYPE and the row count of FILTER_VALUE. Like the value above,
     * it is kept in step with the arrays by hand.
     */
    public static final int MAX_FACET_NUMBER = 5;

    // == Views ==

    public static final String APP_STATE = "app";

    /**
     * A bare page name with no prefix; DATA_HOMEPAGE holds a prefixed "market:homepage" form as a
     * separate literal.
     */
    public static final String PAGE_HOMEPAGE = "homepage";

    public static final String PAGE_COLLECTION_POINT = "collection point";

    public static final String PAGE_REGISTER = "register page";

    /**
     * The three registration steps are bare "step1".."step3" strings, with nothing identifying
     * registration in the value itself.
     */
    public static final String PAGE_REGISTRATION_STEP1 = "step1";

    public static final String PAGE_REGISTRATION_STEP2 = "step2";

    public static final String PAGE_REGISTRATION_STEP3 = "step3";

    public static final String PAGE_SEARCH = "search page";

    public static final String PAGE_PASSWORD_UPDATE = "forced password change pop-up";

    public static final String PAGE_MY_ADDRESSES = "my addresses";

    public static final String PAGE_ORDERS = "orders";

    /**
     * Two spellings of one page exist: "order confirmation" here and "orderConfirmation" on the
     * next constant. They are distinct strings, so code comparing against one never matches the
     * other.
     */
    public static final String PAGE_ORDER_CONFIRMATION = "order confirmation";

    public static final String PAGE_ORDER_CONFIRMATION_WITHOUT_SPACE = "orderConfirmation";

    /**
     * "scCheckout" follows the same "sc" naming as the cart events SHOPPING_CART_ADD, BASKET_VIEW,
     * SHOPPING_CART_OPEN and REMOVE_EVENT further down.
     */
    public static final String EVENT_CHECKOUT = "scCheckout";

    public static final String PAGE_REVIEW = "review";

    /**
     * Built at compile time from APP_STATE, giving "app:market:checkout:review". All four ESHOP_*
     * values change together if APP_STATE changes.
     */
    public static final String ESHOP_CHECKOUT_REVIEW = APP_STATE + ":market:checkout:review";

    public static final String ESHOP_CHECKOUT_CART = APP_STATE + ":market:checkout:cart";

    public static final String PAGE_CART = "cart";

    /**
     * Resolves to "app:market:basket page". Its tail repeats CONTENT_BASKET_PAGE's text, but as a
     * typed literal rather than a reference to that constant.
     */
    public static final String ESHOP_BASKET_PAGE = APP_STATE + ":market:basket page";

    /**
     * Resolves to "app:market:purchase:order confirmation". The last segment matches
     * PAGE_ORDER_CONFIRMATION's text, but is written out separately.
     */
    public static final String ESHOP_ORDER_CONFIRMATION =
            APP_STATE + ":market:purchase:order confirmation";

    public static final String PAGE_CHANGE_PASSWORD = "change password";

    public static final String PAGE_LOGIN = "login page";

    public static final String PAGE_CONTACT_FORM = "contact form";

    public static final String PAGE_SCANNER = "scanner";

    public static final String PAGE_CONTENT = "content";

    public static final String PAGE_SEARCH_RESULTS = "search results";

    public static final String PAGE_NOTIFICATION_PREFERENCES = "push notification";

    public static final String PAGE_COMMUNICATION_PREFERENCES = "communication preference";

    public static final String PAGE_PAYMENTS_PREFERENCES = "payment preference";

    public static final String PAGE_HOME_DELIVERY_ADDRESS_FORM = "home delivery address form";

    public static final String PAGE_STORE_LOCATOR = "store locator";

    public static final String PAGE_STORE_DETAILS = "store details";

    public static final String PAGE_CHOOSE_DATE_TIME = "choose date time";

    public static final String PAGE_DELIVERY_OPTION_SELECTION = "delivery option selection";

    public static final String PAGE_DELIVERY_ADDRESS_SELECTION = "delivery address selection";

    public static final String PAGE_HOME_DELIVERY_CHECK_ELIGIBILITY = "home delivery check eligibility";

    public static final String PAGE_UPDATE_PROFILE = "update profile";

    public static final String PAGE_LISTS = "lists";

    /**
     * "Create list" and "Notes" on the next constant start with a capital letter, unlike the other
     * lowercase PAGE_ values, and equals comparisons are case-sensitive.
     */
    public static final String PAGE_CREATE_LIST = "Create list";

    public static final String PAGE_NOTES = "Notes";

    // == Actions ==

    public static final String CHANNEL_MARKET = "market";

    public static final String DATA_PAGE_ID_LIST = "product list";

    /**
     * Same string as CONTENT_PRODUCT_DETAILS, "product details"; DATA_PAGE_ID_LIST on the line
     * above is "product list".
     */
    public static final String DATA_PAGE_ID_DETAIL = "product details";

    public static final String HELP_CONTACT_US = "contact us";

    /**
     * Identical to DATA_PROCESSING_DETAIL, "product details page".
     */
    public static final String PAGE_PRODUCT_DETAILS = "product details page";

    public static final String PAGE_BASKET = "basket";

    /**
     * Textually equal to CHANNEL_MARKET + ":" + PAGE_HOMEPAGE, but it is a literal, so it does not
     * follow changes to either constant.
     */
    public static final String DATA_HOMEPAGE = "market:homepage";

    public static final String CONTENT_BASKET_PAGE = "basket page";

    public static final String CONTENT_PRODUCT_DETAILS = "product details";

    public static final String CONTENT_PRODUCT_DETAILS_SCREEN = "product details screen";

    public static final String ACTION_ADD = "add product";

    /**
     * Action labels add a qualifier after a colon: "add product" becomes "add product:quick". The
     * QUICK_ADD_* and "quick add:" actions follow the same colon pattern.
     */
    public static final String ACTION_QUICK_ADD = "add product:quick";

    public static final String ACTION_QUICK_ADD_PRODUCT_PAGE = "quick add:access product page";

    public static final String ACTION_CHANGE_DELIVERY = "change delivery";

    public static final String ACTION_USE_FILTER = "product list:use filter";

    public static final String ACTION_SCANNER_OPEN_SCANNER = "scanner:open scanner";

    public static final String ACTION_SCANNER_PRODUCT_FOUND = "scanner:product found";

    public static final String ACTION_SCANNER_PRODUCT_NOT_FOUND = "scanner:product not found";

    public static final String ACTION_SHARE_EMAIL = "share:email";

    public static final String ACTION_SHARE_FACEBOOK = "share:facebook";

    public static final String ACTION_SHARE_TWITTER = "share:twitter";

    /**
     * The password-change success and fail labels share the "forced password change" text used by
     * PAGE_PASSWORD_UPDATE, with a ":success" or ":fail" suffix.
     */
    public static final String ACTION_TRACK_PASSWORD_CHANGE_SUCCESS = "forced password change:success";

    public static final String ACTION_TRACK_PASSWORD_CHANGE_FAIL = "forced password change:fail";

    // == Registration ==

    public static final String CHANNEL_REGISTER = "register";

    /**
     * Holds the same "register" string as CHANNEL_REGISTER, so the two values cannot be told
     * apart.
     */
    public static final String ACTION_REGISTER = "register";

    public static final String DATA_LANGUAGE = "digitalData.page.pageInfo.language";

    /**
     * The user keys under "digitalData.user.profile" form a separate group from the
     * "digitalData.page" keys.
     */
    public static final String DATA_REGISTRATION_METHOD =
            "digitalData.user.profile.attributes.registrationMethod";

    public static final String DATA_PROFILE_ID = "digitalData.user.profile.profileInfo.profileID";

    public static final String DATA_CUSTOMER_TYPE =
            "digitalData.user.profile.attributes.customerType";

    /**
     * CUSTOMER_PRIVATE and CUSTOMER_BUSINESS are the two customer-type values defined here,
     * sitting beside the DATA_CUSTOMER_TYPE key.
     */
    public static final String CUSTOMER_PRIVATE = "private";

    public static final String CUSTOMER_BUSINESS = "business";

    public static final String DEFAULT_REGISTRATION_METHOD = "default";

    public static final String DATA_LOGIN_STATUS =
            "digitalData.user.profile.attributes.loginStatus";

    /**
     * Login status values "logged in" and "logged out" sit beside the DATA_LOGIN_STATUS key above.
     */
    public static final String STATUS_LOGIN = "logged in";

    public static final String STATUS_LOGOUT = "logged out";

    /**
     * "New order" differs from DATA_NEW_ORDER ("new order") only in letter case, so String.equals
     * treats them as different values.
     */
    public static final String NEW_ORDER = "New order";

    // == Channels ==

    public static final String CHANNEL_SEARCH = "search";

    public static final String CHANNEL_ACCOUNT = "myaccount";

    public static final String CHANNEL_MY_PLUS_CARD = "my plus card";

    public static final String DATA_SITE_CATEGORY = "digitalData.page.pageInfo.siteCategory";

    public static final String DATA_SEARCH_TYPE = "digitalData.page.pageInfo.searchType";

    public static final String DATA_SEARCH_TERM = "digitalData.page.pageInfo.onsiteSearchTerm";

    public static final String DATA_SEARCH_RESULTS =
            "digitalData.page.pageInfo.onsiteSearchResults";

    public static final String SEARCH_TYPE_SHOP = "shop";

    /**
     * DATA_NO_PICS and DATA_PICS are capitalized single tokens, as are DATA_NO_DISCOUNT and
     * DATA_DISCOUNT further down.
     */
    public static final String DATA_NO_PICS = "NoPics";

    public static final String DATA_PICS = "Pics";

    /**
     * Yes/no pairs come in several wordings: loyalty member or not, saved card or not, and a
     * generic "yes" or "no".
     */
    public static final String PLUS_CARD_POSITIVE_ANSWER = "loyalty member";

    public static final String PLUS_CARD_NEGATIVE_ANSWER = "not loyalty member";

    public static final String SAVED_PLUS_CARD = "saved card";

    public static final String NO_SAVED_PLUS_CARD = "no saved card";

    public static final String POSITIVE_ANSWER = "yes";

    public static final String NEGATIVE_ANSWER = "no";

    public static final String DATA_PLUS_CARD_STATUS =
            "digitalData.user.profile.attributes.plusCardStatus";

    public static final String CHANNEL_PROMOTIONS = "promotions";

    /**
     * Starts with "&&" rather than "digitalData.", as does DATA_PRODUCT. These two are the only
     * keys here in that form.
     */
    public static final String DATA_EVENT = "&&events";

    public static final String EVENT33 = "event33";

    public static final String DATA_PRODUCT = "&&products";

    /**
     * The value contains a literal "[n]" segment, as do DATA_PICTURE_FLAG and DATA_REVENUE.
     * Nothing in this class replaces it with an index.
     */
    public static final String DATA_QUANTITY = "digitalData.product[n].attributes.quantity";

    public static final String QUICK_ADD_PROMOTION = "quick add:promotion";

    public static final String CHANNEL_CATEGORY = "category";

    public static final String DATA_NO_DISCOUNT = "NoDiscount";

    public static final String DATA_DISCOUNT = "Discount";

    public static final String DATA_PICTURE_FLAG = "digitalData.product[n].attributes.pictureFlag";

    public static final String SUCCESSFUL_SEARCH = "successful search";

    public static final String SUCCESSFUL_SHOP_SEARCH = "successful shop search";

    public static final String DATA_STORE_SEARCH_TERM = "digitalData.page.pageInfo.storeSearchTerm";

    public static final String DATA_STORE_SEARCH_RESULTS =
            "digitalData.page.pageInfo.storeSearchResults";

    /**
     * One of the "quick add:" labels, alongside QUICK_ADD_PROMOTION and the
     * ACTION_QUICK_ADD_*_PAGE actions.
     */
    public static final String QUICK_ADD_RESERVATION = "quick add:reservation";

    public static final String LOAD_TO_CARD_LINK = "load to card";

    public static final String LOAD_TO_CARD_FILTER_DEALS = "filter deals";

    public static final String CHANNEL_LOAD_TO_CARD = "exclusive deals";

    public static final String EXCLUSIVE_DEALS_OVERVIEW = "overview";

    public static final String EXCLUSIVE_DEALS_DETAIL = "details";

    public static final String LOAD_TO_CARD_ACTIVATE_LINK = "activate coupon";

    public static final String EVENT32 = "event32";

    public static final String LOAD_TO_CARD_DETAILPAGE_LINK = "detail page";

    public static final String LOAD_TO_CARD_LISTPAGE_LINK = "list page";

    public static final String LOAD_TO_CARD_PRINT_COUPON = "print coupon";

    public static final String CHANNEL_PURCHASE = "purchase";

    public static final String DATA_NEW_ORDER = "new order";

    /**
     * The same key string as DATA_ORDER_ID further down, "digitalData.transaction.transactionID".
     */
    public static final String DATA_TRANSACTION_ID = "digitalData.transaction.transactionID";

    public static final String CATEGORY_MY_LIST = "mylist";

    /**
     * "delivery" is also CHANNEL_DELIVERY's value. DATA_PICK_UP is "pick up", while
     * DELIVERY_METHOD_PICK_UP is the hyphenated "pick-up".
     */
    public static final String DATA_DELIVERY = "delivery";

    public static final String DATA_PICK_UP = "pick up";

    public static final String ACTION_UPDATE_COMMUNICATION_PREFS =
            "update communication preferences";

    /**
     * Equals PAGE_UPDATE_PROFILE, "update profile", so an action and a page share one string.
     */
    public static final String ACTION_UPDATE_PROFILE = "update profile";

    public static final String DATA_NEWSLETTER_TYPE = "digitalData.engagement.newsletterType";

    /**
     * The newsletter values mix formats: "my_delhaize" is lowercase with an underscore,
     * "Delhaize_direct" is capitalized, and "Both Newsletters" has a space. Each must be matched
     * exactly.
     */
    public static final String ACCOUNT_NEWSLETTER_MY_DELHAIZE = "my_delhaize";

    public static final String ACCOUNT_NEWSLETTER_DELHAIZE_DIRECT = "Delhaize_direct";

    public static final String ACCOUNT_NEWSLETTER_BOTH = "Both Newsletters";

    public static final String ACTION_UPDATE_NOTIFICATIONS_PREFS =
            "update notification preferences";

    public static final String DATA_NOTIFICATION_PREFS =
            "digitalData.engagement.notificationPreferences";

    public static final String CHANNEL_LOYALTY = "loyalty";

    public static final String DATA_SUB_CATEGORY = "digitalData.page.category.subCategory1";

    public static final String DATA_SUB_CATEGORY_2 = "digitalData.page.category.subCategory2";

    public static final String DATA_PROFILE_UPDATE = "digitalData.user.profile.attributes.update";

    /**
     * The UPDATE_PROFILE_* values are camelCase field names, unlike the space-separated labels
     * elsewhere in the class.
     */
    public static final String UPDATE_PROFILE_FIRST_NAME = "firstName";

    public static final String UPDATE_PROFILE_LAST_NAME = "lastName";

    public static final String UPDATE_PROFILE_HOUSE_NUMBER = "houseNumber";

    public static final String UPDATE_PROFILE_STREET_NAME = "streetName";

    public static final String UPDATE_PROFILE_CITY = "city";

    public static final String UPDATE_PROFILE_COUNTRY = "country";

    public static final String UPDATE_PROFILE_POSTAL_CODE = "postalCode";

    public static final String UPDATE_PROFILE_AREA = "area";

    public static final String UPDATE_PROFILE_APPARTMENT = "appartment";

    public static final String UPDATE_PROFILE_COMPANY_NAME = "companyName";

    public static final String UPDATE_PROFILE_TITLE = "title";

    public static final String UPDATE_PROFILE_BIRTHDATE = "birthdate";

    public static final String UPDATE_PROFILE_REGISTRATION_NUMBER = "registrationNumber";

    public static final String UPDATE_PROFILE_VAT_NUMBER = "vatNumber";

    public static final String UPDATE_PROFILE_MOBILE_PHONE = "mobilePhone";

    public static final String UPDATE_PROFILE_HOME_PHONE = "homePhone";

    public static final String UPDATE_PROFILE_IBAN = "iban";

    public static final String UPDATE_PROFILE_INSTTUTIONAL_BANK = "institutionalBank";

    public static final String DATA_INVOICE_REQUEST = "digitalData.transaction.invoiceRequest";

    public static final String DATA_DELIVERY_FLOOR = "digitalData.transaction.deliveryFloor";

    public static final String DATA_DELIVERY_LIFT = "digitalData.transaction.deliveryLift";

    public static final String DATA_CHANNEL = "digitalData.page.pageInfo.digitalChannel";

    public static final String EVENT34 = "event34";

    public static final String MY_LIST = "MyList";

    public static final String PREVIOUS_ORDER = "PreviousOrder";

    public static final String DATA_UNAVAILABLE_SLOTS = "digitalData.transaction.unavailableSlots";

    /**
     * Duplicates DATA_TRANSACTION_ID's key, so either constant yields the same string.
     */
    public static final String DATA_ORDER_ID = "digitalData.transaction.transactionID";

    public static final String DATA_SAVED_PAYMENT_METHOD =
            "digitalData.transaction.paymentMethodSaved";

    public static final String DATA_ORDER_TYPE = "digitalData.transaction.orderType";

    public static final String DATA_PAYMENT_METHOD = "digitalData.transaction.paymentMethod";

    public static final String DATA_PAYMENT_METHOD_DETAILS =
            "digitalData.transaction.paymentMethodDetails";

    public static final String DATA_DELIVERY_METHOD = "digitalData.transaction.deliveryMethod";

    public static final String DATA_STORE_ID = "digitalData.transaction.storeID";

    public static final String DATA_DELIVERY_POSTCODE = "digitalData.transaction.deliveryPostCode";

    public static final String DATA_REVENUE = "digitalData.product[n].attributes.revenue";

    public static final String DATA_PROMO_CODE = "digitalData.transaction.promoCode";

    public static final String DATA_PRIMARY_CATEGORY = "digitalData.page.category.primaryCategory";

    /**
     * Each EVENTn value is "event" followed by the same number as the constant name, and the
     * constants are listed in no numeric order.
     */
    public static final String EVENT96 = "event96";

    public static final String EVENT94 = "event94";

    public static final String EVENT74 = "event74";

    public static final String EVENT16 = "event16";

    public static final String EVENT10 = "event10";

    public static final String EVENT85 = "event85";

    public static final String EVENT68 = "event68";

    public static final String EVENT78 = "event78";

    /**
     * Unlike every other EVENTn constant, this value carries an "=1" suffix: "event86=1".
     */
    public static final String EVENT86 = "event86=1";

    public static final String EVENT71 = "event71";

    public static final String EVENT80 = "event80";

    public static final String EVENT81 = "event81";

    public static final String EVENT75 = "event75";

    public static final String EVENT36 = "event36";

    public static final String EVENT65 = "event65";

    public static final String EVENT62 = "event62";

    public static final String EVENT31 = "event31";

    public static final String EVENT72 = "event72";

    public static final String EVENT13 = "event13";

    public static final String EVENT2 = "event2";

    public static final String EVENT37 = "event37";

    public static final String EVENT70 = "event70";

    public static final String EVENT66 = "event66";

    public static final String EVENT1 = "event1";

    public static final String EVENT95 = "event95";

    /**
     * The "sc" cart event names are SHOPPING_CART_ADD ("scAdd"), BASKET_VIEW ("scView"),
     * SHOPPING_CART_OPEN ("scOpen"), REMOVE_EVENT ("scRemove") and EVENT_CHECKOUT.
     */
    public static final String SHOPPING_CART_ADD = "scAdd";

    public static final String BASKET_VIEW = "scView";

    public static final String SHOPPING_CART_OPEN = "scOpen";

    public static final String REMOVE_EVENT = "scRemove";

    public static final String CANCELLED_ORDER = "Cancelled order";

    public static final String CONTACT_US_REQUEST = "contact us request";

    public static final String CHANNEL_DELIVERY = "delivery";

    public static final String DATA_CONTACT_REASON = "digitalData.engagement.contactReason";

    public static final String CHANNEL_CHECKOUT = "checkout";

    /**
     * CHANNEL_BOOK_SLOT and CONTENT_BOOK_SLOT are both "book slot".
     */
    public static final String CHANNEL_BOOK_SLOT = "book slot";

    public static final String CONTENT_BOOK_SLOT = "book slot";

    public static final String ACTION_REMOVE_FROM_BASKET = "remove product from basket";

    public static final String ACTION_CLICK_ON_PROMOTION = "click on promotion";

    public static final String ACTION_ADD_PRODUCT_TO_LIST = "add product to list";

    public static final String ACTION_QUICK_ADD_PROMOTION_PAGE = "quick add:access promotion page";

    /**
     * "home delivery" and "pick-up" are the delivery-method values here; "pick-up" differs from
     * DATA_PICK_UP's "pick up".
     */
    public static final String DELIVERY_METHOD_HOME = "home delivery";

    public static final String DELIVERY_METHOD_PICK_UP = "pick-up";

    public static final String DATA_PUSH_NOTIFICATION_PREF =
            "digitalData.user.profile.pushNotificationPref";

    /**
     * Written as the literal "app:myaccount:push notification", not built from APP_STATE and
     * CHANNEL_ACCOUNT. Changing either constant leaves this and the other two ACCOUNT_*_PREFS page
     * names unchanged.
     */
    public static final String ACCOUNT_NOTIFICATION_PREFS =
            "app:myaccount:push notification";

    public static final String ACCOUNT_NOTIFICATION_NONE = "no notification";

    public static final String ACCOUNT_NOTIFICATION_ALL = "all notifications";

    public static final String ACCOUNT_NOTIFICATION_PROMOTION = "promotional";

    public static final String ACCOUNT_NOTIFICATION_APP_UPDATE = "app update";

    /**
     * Its last segment matches PAGE_COMMUNICATION_PREFERENCES, "communication preference".
     */
    public static final String ACCOUNT_COMMUNICATION_PREFS =
            "app:myaccount:communication preference";

    public static final String ACCOUNT_NEWSLETTER_GREECE = "Promotional Messages";

    /**
     * Ends in the plural "payment preferences", while PAGE_PAYMENTS_PREFERENCES is the singular
     * "payment preference", so the two strings differ.
     */
    public static final String ACCOUNT_PAYMENT_PREFS =
            "app:myaccount:payment preferences";

    public static final String ACCOUNT_DELETE_PAYMENT_PREFS = "remove payment preferences";

    public static final String ACCOUNT_UPDATE_PAYMENT_PREFS = "update payment preferences";

    /**
     * Equals ACTION_TRACK_ELEGIBILITY's text plus ":not eligible", but is written as a full
     * literal.
     */
    public static final String ACTION_POST_CODE_NOT_ELEGIBLE =
            "check eligibility:not eligible";

    public static final String ACTION_TRACK_ELEGIBILITY = "check eligibility";

    /**
     * The amend and cancel flows each have a start label and a confirmation label. MODIFIED_ORDER
     * and CANCELLED_ORDER are capitalized like NEW_ORDER.
     */
    public static final String AMEND_START = "amend start";

    public static final String MODIFIED_ORDER = "Modified order";

    public static final String AMEND_CONFIRMATION = "amend confirmation";

    public static final String CANCEL_START = "cancel start";

    public static final String CANCEL_CONFIRMATION = "cancel confirmation";

    /**
     * The last of the "quick add:access" actions, alongside the product-page and promotion-page
     * variants.
     */
    public static final String ACTION_QUICK_ADD_ORDER_PAGE = "quick add:access previous order page";
}
