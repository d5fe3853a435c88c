/*
 * Builds analytics payloads and sends them through the Adobe Mobile library, either as screen
 * states (trackState) or as user actions (trackAction). Most public track methods first check the
 * tracking_enabled boolean resource, start from the fresh map that getCommonTrackingData returns,
 * add page keys and optional "&&events" and "&&products" strings, and pass the map to the library.
 * Those common fields cover login status, language, channel, profile id, customer type, push
 * preference and, where the plus card feature exists, card status. setTrackingContext gives the
 * library its configuration and context, and startTracking and pauseTracking start and pause
 * lifecycle collection. The private helpers read user, cart and preference models from the
 * application object, so the contexts they receive are expected to be that application instance.
 */
package com.jalvirix.delhaize.common.tracking;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Facet;
import com.jalvirix.delhaize.common.network.api.model.catalog.FacetValue;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductCategory;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;
import com.jalvirix.delhaize.common.network.api.model.store.Slot;
import com.jalvirix.delhaize.common.network.api.model.user.CustomerAddress;
import com.jalvirix.delhaize.common.network.api.model.user.PaymentDetails;
import com.jalvirix.delhaize.common.network.api.model.user.ShortSubscription;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.sharedprefs.PlusCardSharedPrefs;
import com.jalvirix.delhaize.common.utils.DateUtils;
import com.jalvirix.delhaize.common.utils.DeviceUtils;
import com.jalvirix.delhaize.common.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TrackingHelper {

	/**
	 * Despite its name this holds a slash. getFullPathCategory splits a stored category path on
	 * it.
	 */
	private final static String DASH_SEPARATOR = "/";

	/**
	 * TOP_CATEGORY, CATEGORY and SUB_CATEGORY are the map keys that getFullPathCategory fills for
	 * the first three path levels. The password pages also send CATEGORY's literal value
	 * "category" as primaryCategory.
	 */
	private final static String TOP_CATEGORY = "top_category";
	private final static String CATEGORY = "category";
	private final static String SUB_CATEGORY = "sub_category";

	/**
	 * Epoch millis of the last slot-availability state that got through. All callers of
	 * trackDeliverySlotsAvailablility share it to throttle that method, and because it starts at 0
	 * the first call always passes.
	 */
	private static long slotTrackingTimestamp = 0;

	/**
	 * Passes the bundled ADBMobileConfig.json asset to the library as its configuration and then
	 * gives the library the context. Call this before any track method. If the asset can't be
	 * opened, only the IOException message is printed to stdout and setContext still runs, so the
	 * library falls back to whatever configuration it finds by itself.
	 */
	public static void setTrackingContext(Context context) {

		try {
			InputStream configStream = context.getAssets().open("ADBMobileConfig.json");
			Config.overrideConfigStream(configStream);

		} catch (IOException e) {
			System.out.println("IO Exception: " + e.getMessage());
		}

		Config.setContext(context);
	}

	/**
	 * Starts lifecycle data collection for the given activity. pauseTracking is the matching call
	 * that pauses it.
	 */
	public static void startTracking(Activity activity) {

		Config.collectLifecycleData(activity);
	}

	public static void pauseTracking() {

		Config.pauseCollectingLifecycleData();
	}

	/**
	 * Reads the tracking_enabled boolean resource, so the flag follows the usual resource
	 * selection by build variant and qualifier. When it is false, the public senders that check it
	 * return without building or sending anything.
	 */
	private static boolean isTrackingEnabled(Context context) {

		boolean enabled = context.getResources().getBoolean(R.bool.tracking_enabled);
		return enabled;
	}

	/**
	 * Exclusive deals
	 */

	public static void trackExclusiveDealsDetailPage(Context context, String couponID) {

		// Sends the detail screen of one coupon as a state, with the coupon id as an attribute and
		// event75 as its event.
		if (isTrackingEnabled(context)) {
			String actionName = "app:exclusive deals:details";
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.pageInfo.siteCategory", "exclusive deals");
			infoData.put("digitalData.page.category.pageType", "exclusive deals");
			infoData.put("digitalData.page.pageInfo.pageID", "details");
			infoData.put("digitalData.page.attributes.couponID", couponID);
			infoData.put("&&events", "event75");
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Sends the action for activating a points coupon. location must be non-null, because equals
	 * is called on it. "list page" gives pageID overview and "detail page" gives details. Any
	 * other value leaves the action name empty and sets no pageID. The amount string goes after
	 * event72, so amount "5" gives "event71, event72=5".
	 */
	public static void trackExclusiveDealsActivationPoints(Context context, String couponId, String location, String couponAmount) {

		if (isTrackingEnabled(context)) {
			String actionName = "";
			HashMap<String, Object> infoData = new HashMap<>();
			if (location.equals("list page")) {
				actionName = "load to card:activate coupon:list page";
				infoData.put("digitalData.page.pageInfo.pageID", "overview");
			} else if (location.equals("detail page")) {
				actionName = "load to card:activate coupon:detail page";
				infoData.put("digitalData.page.pageInfo.pageID", "details");
			}
			// The common data is added after the location branch. It has no pageID key, so the
			// pageID chosen by the branch is kept.
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.pageInfo.siteCategory", "exclusive deals");
			infoData.put("digitalData.page.category.pageType", "exclusive deals");

			infoData.put("digitalData.page.attributes.couponID", couponId);

			infoData.put("&&events", "event71, event72=" + couponAmount);

			Analytics.trackAction(actionName, infoData);
		}
	}

	/**
	 * Cash counterpart of the points method, with event73 carrying the amount instead of event72.
	 * pageID is set to details before the branch, so an unrecognised location still sends pageID
	 * details, together with an empty action name.
	 */
	public static void trackExclusiveDealsActivationCash(Context context, String couponId, String location, String couponAmount) {

		if (isTrackingEnabled(context)) {
			String actionName = "";
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.put("digitalData.page.pageInfo.pageID", "details");
			if (location.equals("list page")) {
				actionName = "load to card:activate coupon:list page";
				infoData.put("digitalData.page.pageInfo.pageID", "overview");
			} else if (location.equals("detail page")) {
				actionName = "load to card:activate coupon:detail page";
				infoData.put("digitalData.page.pageInfo.pageID", "details");
			}
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.pageInfo.siteCategory", "exclusive deals");
			infoData.put("digitalData.page.category.pageType", "exclusive deals");
			infoData.put("digitalData.page.attributes.couponID", couponId);
			infoData.put("&&events", "event71, event73=" + couponAmount);
			Analytics.trackAction(actionName, infoData);
		}
	}

	/**
	 * Sends the print action for one coupon id with event74. Unlike the activation actions,
	 * pageType here is "details" rather than "exclusive deals".
	 */
	public static void trackUserPrintingCouponV4(Context context, String couponId) {

		if (isTrackingEnabled(context)) {
			String actionName = "load to card:print coupon";
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.pageInfo.siteCategory", "exclusive deals");
			infoData.put("digitalData.page.category.pageType", "details");
			infoData.put("digitalData.page.pageInfo.pageID", "details");
			infoData.put("digitalData.page.attributes.couponID", couponId);
			infoData.put("&&events", "event74");
			Analytics.trackAction(actionName, infoData);
		}
	}

	/**
	 * Sends the coupon overview screen as a state, with no events attached.
	 */
	public static void trackExclusiveDealsListPage(Context context) {
		
		if (isTrackingEnabled(context)) {
			String actionName = "app:exclusive deals:overview";
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.pageInfo.siteCategory", "exclusive deals");
			infoData.put("digitalData.page.category.pageType", "exclusive deals");
			infoData.put("digitalData.page.pageInfo.pageID", "overview");
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Sends the filter action from the deals overview. No filter values are passed or recorded,
	 * only the page keys.
	 */
	public static void trackExclusiveDealsFiltering(Context context) {

		if (isTrackingEnabled(context)) {
			String actionName = "load to card:filter deals";
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.pageInfo.siteCategory", "exclusive deals");
			infoData.put("digitalData.page.category.pageType", "overview");
			infoData.put("digitalData.page.pageInfo.pageID", "details");
			Analytics.trackAction(actionName, infoData);
		}
	}

	/**
	 * Search
	 */

	public static void trackSearchResultsPageShown(Context context, String searchQuery, int searchResults) {

		// Sends the search results screen. A count of 0 is sent as the text "zero" and adds event2
		// next to event1. Any other count goes in as an Integer, so 12 results give
		// onsiteSearchResults 12 and events "event1". The search term is sent exactly as passed.
		if (isTrackingEnabled(context)) {
			String actionName = "market:search:search results";
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.category.primaryCategory", "search");
			infoData.put("digitalData.page.category.pageType", "search page");
			infoData.put("digitalData.page.pageInfo.pageID", "search results");
			infoData.put("digitalData.page.pageInfo.onsiteSearchTerm", searchQuery);
			if (searchResults == 0) {
				infoData.put("digitalData.page.pageInfo.onsiteSearchResults", "zero");
				infoData.put("&&events", "event1, event2");
			} else {
				infoData.put("digitalData.page.pageInfo.onsiteSearchResults", searchResults);
				infoData.put("&&events", "event1");
			}
			// Writes the state name and the whole payload to logcat under the Omniture tag before
			// sending, which is handy for checking keys on a device.
			Log.i("Omniture", "St: " + actionName + "  /CD: " + infoData);
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Action sent when a result is chosen after a search. It uses the same page keys as the
	 * results screen plus event85. The raw int count is sent even when it is 0; it is not turned
	 * into "zero" here.
	 */
	public static void trackSearchResultClicked(Context context, String searchQuery, int searchResults) {

		if (isTrackingEnabled(context)) {
			String actionName = "successful search";

			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.category.primaryCategory", "search");
			infoData.put("digitalData.page.category.pageType", "search page");
			infoData.put("digitalData.page.pageInfo.pageID", "search results");

			infoData.put("digitalData.page.pageInfo.onsiteSearchTerm", searchQuery);
			infoData.put("&&events", "event85");
			infoData.put("digitalData.page.pageInfo.onsiteSearchResults", searchResults);
			Analytics.trackAction(actionName, infoData);
		}
	}

	/**
	 * Quick add
	 */

	public static void trackProductDetailOpenFromQuickAdd(Context context, Product product) {

		// Sends the quick-add product-page action without consulting isTrackingEnabled. Categories
		// are read from the end of the array: the last entry, lowercased, is the primary category
		// and the one before it is subCategory1. When the array is null or too short, those keys
		// are still put, with null values. The product string is ";" plus the code, so code 123
		// gives ";123".
		HashMap<String, Object> infoData = new HashMap<>();
		infoData.putAll(getCommonTrackingData(context));
		ProductCategory[] categories = product.getCategories();
		String subCategory = null;
		String category = null;
		if (categories != null) {
			if (categories.length > 0) {
				category = categories[categories.length - 1].getCategoryName().toString().toLowerCase();
			}
			if (categories.length > 1) {
				subCategory = categories[categories.length - 2].getCategoryName().toString().toLowerCase();
			}
		}
		infoData.put("digitalData.page.category.pageType", "homepage");
		infoData.put("digitalData.page.pageInfo.siteCategory", "market");
		infoData.put("digitalData.page.category.primaryCategory", category);
		infoData.put("digitalData.page.category.subCategory1", subCategory);
		infoData.put("digitalData.page.pageInfo.pageID", "content");
		infoData.put("&&products", ";" + product.getCode());
		String actionName = "quick add:access product page";
		Analytics.trackAction(actionName, infoData);
	}

	/**
	 * Quick-add link action, also sent without the enabled check. An external link is reported as
	 * "quick add:access promotion page" and anything else as the previous-order page, with the
	 * same homepage keys in both cases.
	 */
	public static void trackLinkedPageOpenFromQuickAdd(Context context, boolean isExternalLink) {

		HashMap<String, Object> infoData = new HashMap<>();
		infoData.putAll(getCommonTrackingData(context));
		String actionName;
		infoData.put("digitalData.page.category.pageType", "homepage");
		infoData.put("digitalData.page.pageInfo.siteCategory", "market");
		infoData.put("digitalData.page.category.primaryCategory", "home");
		infoData.put("digitalData.page.pageInfo.pageID", "content");
		if (isExternalLink) {
			actionName = "quick add:access promotion page";
		} else {
			actionName = "quick add:access previous order page";
		}
		Analytics.trackAction(actionName, infoData);
	}

	/**
	 * contact us
	 */

	public static void trackContactUsPageOpened(Context context) {

		// Sends the contact form screen as a state with fixed contact-us page keys.
		if (isTrackingEnabled(context)) {
			String actionName = "market:contact us:contact form";
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "contact us");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.category.primaryCategory", "contact us");
			infoData.put("digitalData.page.pageInfo.pageID", "contact form");
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Submit action for the contact form with event10. typeOfQuestion is lowercased before
	 * sending, so it must be non-null; "Delivery" is sent as "delivery".
	 */
	public static void trackContactUsFormSubmitted(Context context, String typeOfQuestion) {

		if (isTrackingEnabled(context)) {
			String actionName = "contact us request";
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "contact us");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.category.primaryCategory", "contact us");
			infoData.put("digitalData.page.pageInfo.pageID", "contact form");
			infoData.put("digitalData.engagement.contactReason", typeOfQuestion.toLowerCase());
			infoData.put("&&events", "event10");
			Analytics.trackAction(actionName, infoData);
		}
	}

	/**
	 * check eligibility
	 */

	public static void trackDeliverySuperHelper(Context context, String pageId, String deliveryPostcode) {

		// Switches to the application context first, because the common-data helpers cast the
		// context straight to the application class.
		if (isTrackingEnabled(context)) {
			context = context.getApplicationContext();
			String actionName = "app:myaccount:" + pageId;
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "delivery");
			infoData.put("digitalData.page.pageInfo.siteCategory", "app");
			infoData.put("digitalData.page.category.primaryCategory", "myaccount");
			infoData.put("digitalData.page.pageInfo.pageID", pageId);

			// There are three outcomes. The "check eligibility:not eligible" id is sent as an
			// action named after the page id, with event68 and the postcode. The "home delivery
			// check eligibility" id is sent as the "check eligibility" action with event66, but
			// only when a postcode is present. Every other case becomes the state
			// app:myaccount:<pageId>, including that second id with a null postcode.
			if (pageId.equals("check eligibility:not eligible")) {

				infoData.put("digitalData.transaction.deliveryPostCode", deliveryPostcode);
				infoData.put("&&events", "event68");

				Analytics.trackAction(pageId, infoData);
			} else if (pageId.equals("home delivery check eligibility") && deliveryPostcode != null) {

				infoData.put("digitalData.transaction.deliveryPostCode", deliveryPostcode);
				infoData.put("&&events", "event66");

				Analytics.trackAction("check eligibility", infoData);
			} else {

				Analytics.trackState(actionName, infoData);
			}
		}
	}

	/**
	 * The state name is built by buildStateName as app:myaccount:change password, while pageID
	 * repeats only the last two segments. primaryCategory receives the literal "category" from the
	 * CATEGORY constant.
	 */
	public static void trackChangePasswordPage(Context context) {

		if (isTrackingEnabled(context)) {
			String actionName = buildStateName("app", "myaccount", "change password");
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "change password");
			infoData.put("digitalData.page.pageInfo.siteCategory", "myaccount");
			infoData.put("digitalData.page.category.primaryCategory", CATEGORY);
			infoData.put("digitalData.page.pageInfo.pageID", "myaccount:change password");
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Delegates with a null type, which sends the plain app:myaccount:MyList state.
	 */
	public static void trackMyListPage(Context context) {

		trackMyListPage(context, null);
	}

	/**
	 * A non-null type is appended after a colon, so type "detail" gives
	 * app:myaccount:MyList:detail. The same full name is also sent as pageID, and no siteCategory
	 * or primaryCategory keys are set.
	 */
	public static void trackMyListPage(Context context, String type) {

		if (isTrackingEnabled(context)) {
			String actionName = buildStateName("app", "myaccount", "MyList");
			if (type != null) actionName = buildStateName(actionName, type);

			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "MyList");
			infoData.put("digitalData.page.pageInfo.pageID", actionName);
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Each step adds one colon segment, so step "address" gives app:myaccount:register
	 * page:address. A null step sends the base name. The full name is reused as pageID.
	 */
	public static void trackRegistrationStep(Context context, String step) {

		if (isTrackingEnabled(context)) {
			String actionName = buildStateName("app", "myaccount", "register page");
			if (step != null) actionName = buildStateName(actionName, step);

			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "register page");
			infoData.put("digitalData.page.pageInfo.pageID", actionName);
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Sends the login screen under app:market:myaccount:login page and reuses that full name as
	 * pageID.
	 */
	public static void trackLogin(Context context) {

		if (isTrackingEnabled(context)) {
			String actionName = buildStateName("app", "market", "myaccount", "login page");

			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "login page");
			infoData.put("digitalData.page.pageInfo.pageID", actionName);
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * passwords changes
	 */
	public static void trackPasswordPolicyPage(Context context) {

		// Sends the forced password change pop-up as a state. primaryCategory again takes the
		// literal value of CATEGORY.
		if (isTrackingEnabled(context)) {
			String actionName = "app:myaccount:forced password change pop-up";
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "myaccount");
			infoData.put("digitalData.page.pageInfo.siteCategory", "myaccount");
			infoData.put("digitalData.page.category.primaryCategory", CATEGORY);
			infoData.put("digitalData.page.pageInfo.pageID", "myaccount:forced password change pop-up");
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Reports the result of the forced password change as either the success or the fail action.
	 * No events or pageID are attached.
	 */
	public static void trackPasswordPolicyChangingStatus(Context context, boolean isSucceed) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "myaccount");
			infoData.put("digitalData.page.pageInfo.siteCategory", "myaccount");
			infoData.put("digitalData.page.category.primaryCategory", CATEGORY);
			if (isSucceed) {
				Analytics.trackAction("forced password change:success", infoData);
			} else {
				Analytics.trackAction("forced password change:fail", infoData);
			}
		}
	}

	/*
	 * Changing Delivery method
	 */
	public static void trackChangeDeliveryOption(Context context, String type, String topCategoryName, String categoryName) {

		// Sends the change-delivery action with event70. topCategoryName is lowercased and must be
		// non-null; categoryName goes in unchanged as pageID. The common data is read through the
		// application context, because the helpers cast their context to the application class.
		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			if (context != null) {
				infoData.putAll(getCommonTrackingData(context.getApplicationContext()));
				infoData.put("digitalData.page.category.pageType", type);
				infoData.put("digitalData.page.pageInfo.siteCategory", "app");
				infoData.put("digitalData.page.category.primaryCategory", topCategoryName.toLowerCase());
				infoData.put("digitalData.page.pageInfo.pageID", categoryName);

				infoData.put("&&events", "event70");
				Analytics.trackAction("change delivery", infoData);
			}
		}
	}

	/*
	 * check slots
	 */
	public static void trackDeliverySlotsAvailablility(Context context, Slot[] slots, boolean showPickUpSlots) {

		// At most one state is sent per 500 ms across all callers. The shared timestamp moves only
		// when a call gets through, so in a burst of calls within 500 ms only the first one sends.
		// slots must be non-null because it is iterated.
		if (isTrackingEnabled(context)) {
			// Only once every 500 millis
			long currentTimeStamp = System.currentTimeMillis();
			if (currentTimeStamp - slotTrackingTimestamp > 500) {
				slotTrackingTimestamp = currentTimeStamp;
				HashMap<String, Object> infoData = new HashMap<>();

				String actionName = "app:book slot:choose date time";

				StringBuilder unavailableSlots = new StringBuilder();

				// A day counts as fully unavailable when its time-slot array is null or empty.
				// Each such day is written as its day string, formatted with the server time-zone
				// string resource, followed by ":AllDay|". Two empty days give
				// "<day1>:AllDay|<day2>:AllDay|" before trimming.
				for (Slot slot : slots) {
					if (slot.getDayTimeSlots() == null || (slot.getDayTimeSlots() != null && slot.getDayTimeSlots().length == 0)) {

						long dateInMillis = DateUtils.toDateMillis(context, slot.getDate());
						unavailableSlots.append(DateUtils.toFormattedStringOnlyWithDay(context, dateInMillis,
							context.getString(R.string.client_display_server_time_zone)));
						unavailableSlots.append(":").append("AllDay").append("|");
					}
				}
				// Removes the trailing pipe. When no day is unavailable, the string stays empty
				// and is still sent as unavailableSlots.
				if (unavailableSlots.length() > 0) {
					unavailableSlots.deleteCharAt(unavailableSlots.length() - 1);
				}
				infoData.putAll(getCommonTrackingData(context));
				infoData.put("digitalData.page.category.pageType", "book slot");
				infoData.put("digitalData.page.pageInfo.siteCategory", "app");
				infoData.put("digitalData.page.category.primaryCategory", "book slot");
				infoData.put("digitalData.page.pageInfo.pageID", "choose date time");

				infoData.put("digitalData.transaction.unavailableSlots", unavailableSlots.toString());
				// The delivery method comes from the caller's flag, not from the cart, so it
				// matches the slot list being shown.
				infoData.put("digitalData.transaction.deliveryMethod", showPickUpSlots ? "pick-up" : "home delivery");
				Analytics.trackState(actionName, infoData);
			}
		}
	}

	/**
	 * Plus card super helper
	 */

	public static void trackMyAccountSuperHelper(Context context, String pageId, String actionName, String events) {

		// Helper for the loyalty pages. A non-null actionName sends an action under that name;
		// null sends the state app:myaccount:loyalty:<pageId> instead. events is attached as
		// given, and only when it is non-null.
		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "myaccount");
			infoData.put("digitalData.page.pageInfo.siteCategory", "myaccount");
			infoData.put("digitalData.page.category.primaryCategory", "loyalty");
			infoData.put("digitalData.page.pageInfo.pageID", pageId);
			if (events != null) infoData.put("&&events", events);
			if (actionName != null) {
				Analytics.trackAction(actionName, infoData);
			} else {
				actionName = "app:myaccount:loyalty:" + pageId;
				Analytics.trackState(actionName, infoData);
			}
		}
	}

	/**
	 * Sends the add-to-basket action for one product from a list. The product string comes from
	 * getProductVariableFromProduct with the given quantity, and the events are "event36, scAdd".
	 */
	public static void trackAddingProductToBasketFromList(Context context, int quantity, Product product) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = createCommonMyListInfo(context);
			infoData.put("&&products", getProductVariableFromProduct(product, quantity));
			infoData.put("&&events", "event36, scAdd");
			Analytics.trackAction("add product", infoData);
		}
	}

	/**
	 * Variant for several products at once. The product strings are joined with commas, so two
	 * entries give "<p1>,<p2>", and an empty list leaves the product value empty. Each
	 * TrackingProduct must carry its product and quantity fields.
	 */
	public static void trackAddingProductToBasketFromList(Context context, List<TrackingProduct> products) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = createCommonMyListInfo(context);
			StringBuilder allProducts = new StringBuilder();
			for (TrackingProduct product : products) {
				if (allProducts.length() > 0) allProducts.append(",");
				allProducts.append(getProductVariableFromProduct(product.product, product.quantity));
			}
			infoData.put("&&products", allProducts);
			infoData.put("&&events", "event36, scAdd");
			Analytics.trackAction("add product", infoData);
		}
	}

	/**
	 * Shared base for the list add-to-basket actions: a copy of the common data with the MyList
	 * page keys and addCardLocation MyList added.
	 */
	private static HashMap<String, Object> createCommonMyListInfo(Context context) {

		HashMap<String, Object> infoData = new HashMap<>(getCommonTrackingData(context));
		infoData.put("digitalData.page.category.pageType", "myaccount");
		infoData.put("digitalData.page.pageInfo.siteCategory", "myaccount");
		infoData.put("digitalData.page.category.primaryCategory", "mylist");
		infoData.put("digitalData.page.pageInfo.pageID", "lists");
		infoData.put("digitalData.page.attributes.addCardLocation", "MyList");
		return infoData;
	}

	/**
	 * Quick-add basket action, sent without the enabled check. info must be non-null, and its
	 * promotion flag chooses the addCardLocation. When getIsCartEmptry reports an empty cart,
	 * scOpen is added. The events are joined with commas and no spaces, giving
	 * "event36,scAdd,scOpen" instead of "event36,scAdd".
	 */
	public static void trackAddingProductToBasketFromQuickAdd(Context context, int quantity, Product product, QuickAddTrackingInfo info) {

		HashMap<String, Object> infoData = new HashMap<>();

		boolean isFirstAddToCart = getIsCartEmptry(context);
		infoData.putAll(getCommonTrackingData(context));
		infoData.put("digitalData.page.category.pageType", "homepage");
		infoData.put("digitalData.page.pageInfo.siteCategory", "market");
		infoData.put("digitalData.page.category.primaryCategory", "homepage");
		infoData.put("digitalData.page.pageInfo.pageID", "content");
		if (info.isAddedFromPromotion()) {
			infoData.put("digitalData.page.attributes.addCardLocation", "quick add:promotion");
		} else {
			infoData.put("digitalData.page.attributes.addCardLocation", "quick add:reservation");
		}
		infoData.put("&&products", getProductVariableFromProduct(product, quantity));
		if (isFirstAddToCart) {
			infoData.put("&&events", TextUtils.join(",", new String[] { "event36", "scAdd", "scOpen" }));
		} else {
			infoData.put("&&events", TextUtils.join(",", new String[] { "event36", "scAdd" }));
		}
		Analytics.trackAction("add product:quick", infoData);
	}

	/**
	 * Add-to-basket action from the previous-orders screen, with addCardLocation PreviousOrder and
	 * events "event36, scAdd".
	 */
	public static void trackAddingProductToBasketFromPreviousOrder(Context context, int quantity, Product product) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "myaccount");
			infoData.put("digitalData.page.pageInfo.siteCategory", "myaccount");
			infoData.put("digitalData.page.category.primaryCategory", "myaccount");
			infoData.put("digitalData.page.pageInfo.pageID", "orders");
			infoData.put("digitalData.page.attributes.addCardLocation", "PreviousOrder");
			infoData.put("&&products", getProductVariableFromProduct(product, quantity));
			infoData.put("&&events", "event36, scAdd");
			Analytics.trackAction("add product", infoData);
		}
	}

	/**
	 * Without confirmation this sends the update-profile state. With confirmation it sends an
	 * action with event62 and a pipe list of the fields that changed, which calculateUpdatedData
	 * computes from the two users.
	 */
	public static void trackUpdateProfile(Context context, boolean isConfirmation, User oldUser, User user) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "myaccount");
			infoData.put("digitalData.page.pageInfo.siteCategory", "myaccount");
			infoData.put("digitalData.page.category.primaryCategory", "myaccount");
			infoData.put("digitalData.page.pageInfo.pageID", "update profile");
			if (isConfirmation) {

				String updateData = calculateUpdatedData(oldUser, user);
				infoData.put("&&events", "event62");
				infoData.put("digitalData.user.profile.attributes.update", updateData);
				String actionName = "update profile";
				Analytics.trackAction(actionName, infoData);
			} else {

				String actionName = "app:myaccount:update profile";
				Analytics.trackState(actionName, infoData);
			}
		}
	}

	/**
	 * Compares the old and new users field by field with Utils.equals and lists the tracking name
	 * of each field that differs, in the fixed order below, joined by pipes. When either user is
	 * null, the result is a single space. When both exist and nothing differs, TextUtils.join
	 * returns the empty string. For example, a changed first name and town give "firstName|city".
	 */
	private static String calculateUpdatedData(User oldData, User newData) {

		String updatedData = " ";

		if (oldData != null && newData != null) {
			List<String> updatedFields = new ArrayList<>();

			// The title is compared only when both users have one. The same applies to the address
			// region below, so a title or region that appears or disappears is not reported.
			if (oldData.getTitle() != null && newData.getTitle() != null) {

				conditionalAddToList(updatedFields, "title", Utils.equals(oldData.getTitle().getName(), newData.getTitle().getName()));
			}

			conditionalAddToList(updatedFields, "firstName", Utils.equals(oldData.getFirstName(), newData.getFirstName()));

			conditionalAddToList(updatedFields, "lastName", Utils.equals(oldData.getLastName(), newData.getLastName()));

			conditionalAddToList(updatedFields, "birthdate", Utils.equals(oldData.getDateOfBirth(), newData.getDateOfBirth()));

			conditionalAddToList(updatedFields, "mobilePhone", Utils.equals(oldData.getMobileNumber(), newData.getMobileNumber()));

			conditionalAddToList(updatedFields, "homePhone", Utils.equals(oldData.getHomeNumber(), newData.getHomeNumber()));

			CustomerAddress oldAddress = oldData.getCustomerAddress();
			CustomerAddress newAddress = newData.getCustomerAddress();

			// All address fields are skipped unless both users have an address.
			if (oldAddress != null && newAddress != null) {
				conditionalAddToList(updatedFields, "country", Utils.equals(oldAddress.getCountryName(), newAddress.getCountryName()));

				conditionalAddToList(updatedFields, "streetName", Utils.equals(oldAddress.getStreetName(), newAddress.getStreetName()));

				conditionalAddToList(updatedFields, "houseNumber", Utils.equals(oldAddress.getHouseNumberName(), newAddress.getHouseNumberName()));

				conditionalAddToList(updatedFields, "appartment", Utils.equals(oldAddress.getBox(), newAddress.getBox()));

				conditionalAddToList(updatedFields, "postalCode", Utils.equals(oldAddress.getCode(), newAddress.getCode()));

				if (oldAddress.getRegion() != null && newAddress.getRegion() != null) {
					conditionalAddToList(updatedFields, "area", Utils.equals(oldAddress.getRegion().getName(), newAddress.getRegion().getName()));
				}

				conditionalAddToList(updatedFields, "city", Utils.equals(oldAddress.getTown(), newAddress.getTown()));
			}

			conditionalAddToList(updatedFields, "companyName", Utils.equals(oldData.getCompanyName(), newData.getCompanyName()));

			conditionalAddToList(updatedFields, "vatNumber", Utils.equals(oldData.getVatNumber(), newData.getVatNumber()));

			conditionalAddToList(updatedFields, "registrationNumber", Utils.equals(oldData.getCompanyTradeCode(), newData.getCompanyTradeCode()));

			conditionalAddToList(updatedFields, "institutionalBank", Utils.equals(oldData.getInstitutionalBank(), newData.getInstitutionalBank()));

			conditionalAddToList(updatedFields, "iban", Utils.equals(oldData.getIban(), newData.getIban()));

			updatedData = TextUtils.join("|", updatedFields);
		}

		return updatedData;
	}

	/**
	 * Adds the name only when condition is false, which here means the two compared values were
	 * not equal.
	 */
	public static void conditionalAddToList(List<String> list, String addString, boolean condition) {

		if (!condition) {
			list.add(addString);
		}
	}

	/**
	 * My Plus Card
	 */

	public static void trackMyPlusCard(Context context, boolean hasCard) {

		// The state name tells whether a card is saved: hasCard true gives app:my plus
		// card:home:saved card, false gives the "no saved card" name.
		if (isTrackingEnabled(context)) {

			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.category.primaryCategory", "my plus card");
			infoData.put("digitalData.page.category.pageType", "my plus card");
			infoData.put("digitalData.page.pageInfo.pageID", "my plus card");
			String actionName;
			if (hasCard) {
				actionName = "app:my plus card:home:saved card";
			} else {
				actionName = "app:my plus card:home:no saved card";
			}
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Communication preferences
	 */

	public static void trackCommunicationPreferences(Context context, boolean isUpdate, ShortSubscription[] subscriptions) {

		// The update action carries event13. When subscriptions is non-null, it also carries a
		// newsletter label built from the codes of the subscribed entries; a non-null array with
		// no active entries gives "no newsletter". Without isUpdate, the communication preference
		// state is sent instead.
		if (isTrackingEnabled(context)) {

			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "myaccount");
			infoData.put("digitalData.page.pageInfo.siteCategory", "myaccount");
			infoData.put("digitalData.page.category.primaryCategory", "myaccount");
			infoData.put("digitalData.page.pageInfo.pageID", "communication preference");
			if (isUpdate) {
				if (subscriptions != null) {
					String[] trackableSubs = getActiveSubscriptionsCodes(subscriptions);
					infoData.put("digitalData.engagement.newsletterType", getNewslettersFromString(trackableSubs));
				}
				infoData.put("&&events", "event13");
				String actionName = "update communication preferences";
				Analytics.trackAction(actionName, infoData);
			} else {
				String actionName = "app:myaccount:communication preference";
				Analytics.trackState(actionName, infoData);
			}
		}
	}

	/**
	 * Push Notifications
	 */
	public static void trackNotificationPreferences(Context context, boolean isUpdate, String notificationPreferences) {

		// The update action carries event78, plus the preference string when it is non-null.
		// Without isUpdate, the push notification state is sent.
		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "myaccount");
			infoData.put("digitalData.page.pageInfo.siteCategory", "myaccount");
			infoData.put("digitalData.page.category.primaryCategory", "myaccount");
			infoData.put("digitalData.page.pageInfo.pageID", "push notification");
			if (isUpdate) {
				if (notificationPreferences != null) {
					infoData.put("digitalData.engagement.notificationPreferences", notificationPreferences);
				}
				infoData.put("&&events", "event78");
				String actionName = "update notification preferences";
				Analytics.trackAction(actionName, infoData);
			} else {
				String actionName = "app:myaccount:push notification";
				Analytics.trackState(actionName, infoData);
			}
		}
	}

	/**
	 * Payment Preferences
	 */

	public static void trackPaymentPreferences(Context context, String event, String paymentMethod) {

		// A null or empty event sends the payment preferences state. "event95" sends the remove
		// action and any other non-empty event sends the update action. Both actions carry the
		// payment method as paymentMethodSaved and the event string exactly as given.
		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "myaccount");
			infoData.put("digitalData.page.pageInfo.siteCategory", "myaccount");
			infoData.put("digitalData.page.category.primaryCategory", "myaccount");
			infoData.put("digitalData.page.pageInfo.pageID", "payment preference");
			if (!TextUtils.isEmpty(event)) {
				infoData.put("digitalData.transaction.paymentMethodSaved", paymentMethod);
				infoData.put("&&events", event);
				if (event.equals("event95")) {
					Analytics.trackAction("remove payment preferences", infoData);
				} else {
					Analytics.trackAction("update payment preferences", infoData);
				}
			} else {
				String actionName = "app:myaccount:payment preferences";
				Analytics.trackState(actionName, infoData);
			}
		}
	}

	/**
	 * Registration
	 */

	public static void trackRegistrationPage(Context context, boolean isConfirmation, ShortSubscription[] subscriptions, String companyOrPrivate) {

		// getCommonTrackingData returns a new map, so it is filled in place. A non-null
		// companyOrPrivate replaces the customerType taken from the common data: exactly "Company"
		// maps to business and any other value to private.
		if (isTrackingEnabled(context)) {
			String actionName;

			HashMap<String, Object> infoData = getCommonTrackingData(context);
			infoData.put("digitalData.page.category.pageType", "register");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.category.primaryCategory", "myaccount");
			infoData.put("digitalData.page.pageInfo.pageID", "register page");
			infoData.put("digitalData.user.profile.attributes.registrationMethod", "default");

			if (companyOrPrivate != null)
				infoData.put("digitalData.user.profile.attributes.customerType", getCustomerTypeFromRegistration(companyOrPrivate));

			if (!isConfirmation) {
				actionName = "app:market:myaccount:register page";
				Analytics.trackState(actionName, infoData);
			} else {
				String events;
				// A confirmed registration with subscriptions sends "event13, event16" and a
				// newsletter label. Without subscriptions it sends "event16, event65" and no
				// label.
				if (subscriptions != null) {
					String[] trackableSubs = getActiveSubscriptionsCodes(subscriptions);
					events = "event13, event16";
					infoData.put("digitalData.engagement.newsletterType", getNewslettersFromString(trackableSubs));
				} else {
					events = "event16, event65";
				}
				infoData.put("&&events", events);
				actionName = "register";
				Analytics.trackAction(actionName, infoData);
			}
		}
	}

	/**
	 * Previous order
	 */

	public static void trackPreviousOrdersPage(Context context) {

		// Sends the previous-orders screen, with the page keys taken from
		// getCommonTrackingDataForPreviousOrders.
		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = getCommonTrackingDataForPreviousOrders(context);
			String actionName = "app:myaccount:orders";
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Both the start and the confirmation are sent as states with the order id. The confirmation
	 * adds event31 and event34 with the price string as passed, so "12.50" gives "event31,
	 * event34=12.50". It also adds orderType Cancelled order.
	 */
	public static void trackCancelOrder(Context context, boolean isConfirmation, String orderId, String orderPrice) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = getCommonTrackingDataForPreviousOrders(context);
			infoData.put("digitalData.transaction.transactionID", orderId);
			String actionName;
			if (isConfirmation) {
				actionName = "app:myaccount:orders:cancel confirmation";

				infoData.put("&&events", "event31, event34=" + orderPrice);
				infoData.put("digitalData.transaction.orderType", "Cancelled order");
			} else {
				actionName = "app:myaccount:orders:cancel start";
			}
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * transactionID is added only when orderId is non-null. The flag chooses between the amend
	 * start state and the amend confirmation state.
	 */
	public static void trackAmendOrderDialog(Context context, boolean isConfirmation, String orderId) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = getCommonTrackingDataForPreviousOrders(context);
			if (orderId != null) {
				infoData.put("digitalData.transaction.transactionID", orderId);
			}
			String actionName;
			if (isConfirmation) {
				actionName = "app:myaccount:orders:amend confirmation";
			} else {
				actionName = "app:myaccount:orders:amend start";
			}
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * info and its cart must be non-null. transactionID comes from info's order id rather than
	 * from the cart code as in trackOrderConfirmation, and orderType is fixed to Modified order.
	 */
	public static void trackOrderAmended(Context context, OrderTrackInfo info) {

		if (isTrackingEnabled(context)) {

			Cart checkedOutCart = info.getCart();
			HashMap<String, Object> infoData = getCommonTrackingData(context);
			infoData.put("digitalData.page.category.pageType", "checkout");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.category.primaryCategory", "checkout");
			infoData.put("digitalData.page.pageInfo.pageID", "orderConfirmation");
			String actionName = "app:market:checkout:orderConfirmation";

			infoData.put("digitalData.transaction.invoiceRequest", info.isInvoice() ? "yes" : "no");

			infoData.put("digitalData.transaction.transactionID", info.getOrderId());

			infoData.put("digitalData.transaction.paymentMethod", checkedOutCart.getPaymentType());

			infoData.put("digitalData.transaction.paymentMethodDetails", checkedOutCart.getPaymentTypeName());

			StringBuilder productStringBuilder = new StringBuilder();
			// Builds ";code1,;code2," and then removes the last comma, giving ";A,;B" for two
			// entries and "" for an empty cart. Unlike the basket and checkout pages, no closing
			// semicolon is added.
			for (CartEntry cartEntry : checkedOutCart.getEntries()) {
				productStringBuilder.append(";").append(cartEntry.getProduct().getCode()).append(",");
			}

			int lastCommaIndex = productStringBuilder.lastIndexOf(",");
			if (lastCommaIndex > -1) {
				productStringBuilder.deleteCharAt(lastCommaIndex);
			}
			infoData.put("&&products", productStringBuilder.toString());

			// getAmendRevenue is formatted with %.2f in the US locale, so it always uses a dot and
			// it must be a floating-point value.
			StringBuilder event = new StringBuilder();
			// event32 carries the order id after a colon. The revenue goes to event33 when the
			// price went up and to event37 otherwise. Order 42 with revenue 3.5 gives
			// "event32:42,event33=3.50".
			if (info.isPriceIsIncreased()) {
				// The revenue is formatted with two decimals in the US locale, so the order id and
				// revenue appear as "event32:<id>,event33=<revenue>". This branch differs from the
				// one below only in the event that carries the revenue.
				event.append("event32").append(":").append(info.getOrderId()).append(",")
					.append("event33").append("=")
					.append(String.format(Locale.US, "%.2f", info.getAmendRevenue()));
			} else {
				event.append("event32").append(":").append(info.getOrderId()).append(",")
					.append("event37").append("=")
					.append(String.format(Locale.US, "%.2f", info.getAmendRevenue()));
			}
			infoData.put("&&events", event.toString());

			infoData.put("digitalData.transaction.orderType", "Modified order");

			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Basket
	 */

	public static void trackLinkAddToCartFromBasketPage(Context context, Product product, int quantity) {

		// Basket-page add action. scOpen is added when getIsCartEmptry is true; that helper casts
		// the context, so the context must be the application object.
		if (isTrackingEnabled(context)) {

			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("&&products", getProductVariableFromProduct(product, quantity));
			if (getIsCartEmptry(context)) {
				infoData.put("&&events", "event36, scAdd, scOpen");
			} else {
				infoData.put("&&events", "event36, scAdd");
			}
			infoData.put("digitalData.page.attributes.addCardLocation", "basket page");

			infoData.put("digitalData.page.category.pageType", "basket page");
			infoData.put("digitalData.page.pageInfo.pageID", "basket page");
			Analytics.trackAction("add product", infoData);
		}
	}

	/**
	 * Sends the same keys and events as trackAddingProductToBasketFromPreviousOrder: myaccount
	 * orders page, PreviousOrder location and "event36, scAdd".
	 */
	public static void trackAddingPreviousOrderProductToBasket(Context context, int quantity, Product product) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "myaccount");
			infoData.put("digitalData.page.pageInfo.siteCategory", "myaccount");
			infoData.put("digitalData.page.category.primaryCategory", "myaccount");
			infoData.put("digitalData.page.pageInfo.pageID", "orders");
			infoData.put("digitalData.page.attributes.addCardLocation", "PreviousOrder");
			infoData.put("&&products", getProductVariableFromProduct(product, quantity));
			infoData.put("&&events", "event36, scAdd");
			Analytics.trackAction("add product", infoData);
		}
	}

	/**
	 * The product string for entries A and B is built as ";A,;B,". The last comma is removed and a
	 * semicolon appended, giving ";A,;B;". An empty basket gives just ";". Every entry must have a
	 * product.
	 */
	public static void trackBasketView(Context context, CartEntry[] basketEntries) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "cart");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.category.primaryCategory", "basket page");
			infoData.put("&&events", "scView");
			StringBuilder productStringBuilder = new StringBuilder();
			for (CartEntry entry : basketEntries) {
				productStringBuilder.append(";").append(entry.getProduct().getCode()).append(",");
			}

			int lastCommaIndex = productStringBuilder.lastIndexOf(",");
			if (lastCommaIndex > -1) {
				productStringBuilder.deleteCharAt(lastCommaIndex);
			}

			productStringBuilder.append(";");
			infoData.put("&&products", productStringBuilder.toString());
			String actionName = "app:market:basket page";
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * When category is "PreviousOrder", the page keys switch to myaccount; any other value,
	 * including null, uses the cart keys. The product string is built with quantity 1, so
	 * event36=1 appears in it, and the category itself is sent as addCardLocation.
	 */
	public static void trackRemoveFromBasket(Context context, Product product, String category) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			if ("PreviousOrder".equals(category)) {
				infoData.put("digitalData.page.category.pageType", "myaccount");
				infoData.put("digitalData.page.category.primaryCategory", "myaccount");
			} else {
				infoData.put("digitalData.page.category.pageType", "cart");
				infoData.put("digitalData.page.category.primaryCategory", "basket page");
			}
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("&&events", TextUtils.join(",", new String[] { "event86=1", "scRemove" }));
			infoData.put("&&products", getProductVariableFromProduct(product, 1));
			infoData.put("digitalData.page.attributes.addCardLocation", category);
			Analytics.trackAction("remove product from basket", infoData);
		}
	}

	/**
	 * Removal action from a product page. categoryName is sent as primaryCategory and category as
	 * addCardLocation, with quantity 1 in the product string.
	 */
	public static void trackRemoveFromProductDetails(Context context, Product product, String category, String categoryName) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "cart");
			infoData.put("digitalData.page.category.primaryCategory", categoryName);
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("&&events", TextUtils.join(",", new String[] { "event86=1", "scRemove" }));
			infoData.put("&&products", getProductVariableFromProduct(product, 1));
			infoData.put("digitalData.page.attributes.addCardLocation", category);
			Analytics.trackAction("remove product from basket", infoData);
		}
	}

	public static void trackIntermediateBasketPage(Context context, CartEntry[] basketEntries) {

		if (isTrackingEnabled(context)) {
		}
	}

	// CHECKOUT
	public static void trackCheckoutBasket(Context context, CartEntry[] basketEntries) {

		// Sends the checkout cart state with scCheckout. The product string is built like the
		// basket view's, so entries A and B give ";A,;B;".
		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "checkout");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.category.primaryCategory", "checkout");
			infoData.put("digitalData.page.pageInfo.pageID", "cart");
			infoData.put("&&events", "scCheckout");
			StringBuilder productStringBuilder = new StringBuilder();
			for (CartEntry entry : basketEntries) {
				productStringBuilder.append(";" + entry.getProduct().getCode()).append(",");
			}

			int lastCommaIndex = productStringBuilder.lastIndexOf(",");
			if (lastCommaIndex > -1) {
				productStringBuilder.deleteCharAt(lastCommaIndex);
			}

			productStringBuilder.append(";");
			infoData.put("&&products", productStringBuilder.toString());
			String actionName = "app:market:checkout:cart";
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Sends the review step state with the same product string as the checkout cart but no events
	 * key.
	 */
	public static void trackCheckoutReviewBasket(Context context, CartEntry[] basketEntries) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "checkout");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.category.primaryCategory", "checkout");
			infoData.put("digitalData.page.pageInfo.pageID", "review");
			StringBuilder productStringBuilder = new StringBuilder();
			for (CartEntry entry : basketEntries) {
				productStringBuilder.append(";" + entry.getProduct().getCode()).append(",");
			}

			int lastCommaIndex = productStringBuilder.lastIndexOf(",");
			if (lastCommaIndex > -1) {
				productStringBuilder.deleteCharAt(lastCommaIndex);
			}

			productStringBuilder.append(";");
			infoData.put("&&products", productStringBuilder.toString());
			String actionName = "app:market:checkout:review";
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * event94 and paymentMethodSaved are set only when the chosen payment is marked to be saved in
	 * the account. Nothing later writes "&&events", so otherwise no events key is sent.
	 * transactionID is the cart code, and orderType comes from info.
	 */
	public static void trackOrderConfirmation(Context context, OrderTrackInfo info) {

		if (isTrackingEnabled(context)) {

			PaymentDetails chosenPayment = info.getPaymentDetails();
			Cart checkedOutCart = info.getCart();
			HashMap<String, Object> infoData = getCommonTrackingData(context);

			if (chosenPayment != null && chosenPayment.isSaveInAccount()) {
				infoData.put("&&events", "event94");
				infoData.put("digitalData.transaction.paymentMethodSaved", checkedOutCart.getPaymentTypeName());
			}

			infoData.put("digitalData.page.category.pageType", "checkout");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.category.primaryCategory", "checkout");
			infoData.put("digitalData.page.pageInfo.pageID", "orderConfirmation");
			String actionName = "app:market:checkout:orderConfirmation";

			infoData.put("digitalData.transaction.transactionID", checkedOutCart.getCode());

			infoData.put("digitalData.transaction.invoiceRequest", info.isInvoice() ? "yes" : "no");

			infoData.put("digitalData.transaction.paymentMethod", checkedOutCart.getPaymentType());

			infoData.put("digitalData.transaction.paymentMethodDetails", checkedOutCart.getPaymentTypeName());

			infoData.put("digitalData.transaction.orderType", info.getOrderType());

			StringBuilder productStringBuilder = new StringBuilder();
			for (CartEntry cartEntry : checkedOutCart.getEntries()) {
				productStringBuilder.append(";").append(cartEntry.getProduct().getCode()).append(",");
			}

			int lastCommaIndex = productStringBuilder.lastIndexOf(",");
			if (lastCommaIndex > -1) {
				productStringBuilder.deleteCharAt(lastCommaIndex);
			}
			infoData.put("&&products", productStringBuilder.toString());
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Product details
	 */

	public static void trackProductDetailPage(Context context, ProductDetails product) {

		// Does nothing for a null product. Categories are read from the end: the last entry is
		// primary, the next is subCategory1 and the next is subCategory2. Each is lowercased and
		// appended to the state name. With categories [Apples, Fruit, Fresh], the state is
		// market:fresh:fruit:apples:product details.
		if (isTrackingEnabled(context) && product != null) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "product details screen");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			ProductCategory[] allCategories = product.getCategories();
			String category = null;
			String subCategory1 = null;
			String subCategory2 = null;
			infoData.put("digitalData.page.pageInfo.pageID", "product details");

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("market").append(":");
			if (allCategories != null) {
				if (allCategories.length > 0) {
					category = allCategories[allCategories.length - 1].getCategoryName().toString().toLowerCase();
					infoData.put("digitalData.page.category.primaryCategory", category);
					stringBuilder.append(category).append(":");
				}
				if (allCategories.length > 1) {
					subCategory1 = allCategories[allCategories.length - 2].getCategoryName().toString().toLowerCase();
					infoData.put("digitalData.page.category.subCategory1", subCategory1);
					stringBuilder.append(subCategory1).append(":");
				}
				if (allCategories.length > 2) {
					subCategory2 = allCategories[allCategories.length - 3].getCategoryName().toString().toLowerCase();
					infoData.put("digitalData.page.category.subCategory2", subCategory2);
					stringBuilder.append(subCategory2).append(":");
				}
			}

			infoData.put("&&products", ";" + product.getCode());
			infoData.put("&&events", "event3");
			stringBuilder.append("product details");
			String actionName = stringBuilder.toString();
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * List pages
	 */

	public static void trackListPage(Context context, Product product) {

		// Delegates with isItPromotions false, so the category path is used.
		trackListPage(context, product, false);
	}

	/**
	 * With isItPromotions, the state is market:promotions:list pages and no category keys are set.
	 * Otherwise up to two levels from the end of the array are appended to the name, and a third
	 * level is used only as pageID. [Apples, Fruit, Fresh] gives market:fresh:fruit:list pages
	 * with pageID "apples". Without a third level, pageID is "list pages". product must be
	 * non-null.
	 */
	public static void trackListPage(Context context, Product product, boolean isItPromotions) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "list pages");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			ProductCategory[] allCategories = product.getCategories();
			String category = null;
			String subCategory1 = null;
			String subCategory2 = null;

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("market").append(":");
			if (isItPromotions) {
				stringBuilder.append("promotions").append(":");
			} else if (allCategories != null) {
				if (allCategories.length > 0) {
					category = allCategories[allCategories.length - 1].getCategoryName().toString().toLowerCase();
					infoData.put("digitalData.page.category.primaryCategory", category);
					stringBuilder.append(category).append(":");
				}
				if (allCategories.length > 1) {
					subCategory1 = allCategories[allCategories.length - 2].getCategoryName().toString().toLowerCase();
					infoData.put("digitalData.page.category.subCategory1", subCategory1);
					stringBuilder.append(subCategory1).append(":");
				}
				if (allCategories.length > 2) {
					subCategory2 = allCategories[allCategories.length - 3].getCategoryName().toString().toLowerCase();
					infoData.put("digitalData.page.category.subCategory2", subCategory2);
				}
			}

			String pageType = !Utils.isEmpty(subCategory2) ? subCategory2 : "list pages";
			infoData.put("digitalData.page.pageInfo.pageID", pageType);
			stringBuilder.append("list pages");
			String actionName = stringBuilder.toString();
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * The category keys come from the last and the second-to-last entries of the given array,
	 * lowercased. pageID is always "product details".
	 */
	public static void trackFilterPage(Context context, ProductCategory[] lastCategoryName, Facet[] facets) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "list pages");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");

			if (lastCategoryName != null) {
				if (lastCategoryName.length > 0) {
					String categoryName = lastCategoryName[lastCategoryName.length - 1].getCategoryName().toString().toLowerCase();
					infoData.put("digitalData.page.category.primaryCategory", categoryName);
				}
				if (lastCategoryName.length > 1) {
					String categoryName = lastCategoryName[lastCategoryName.length - 2].getCategoryName().toString().toLowerCase();
					infoData.put("digitalData.page.category.subCategory1", categoryName);
				}
			}
			infoData.put("digitalData.page.pageInfo.pageID", "product details");
			if (facets != null) {
				// There can be maximum 5 types of filter
				int facetLength = (facets.length > TrackingConstants.MAX_FACET_NUMBER) ? TrackingConstants.MAX_FACET_NUMBER : facets.length;

				// Facet slots are positional: facet i writes under FILTER_TYPE[i] and
				// FILTER_VALUE[i], even when an earlier facet had nothing selected, so its slot is
				// simply left out of the map.
				for (int i = 0; i < facetLength; i++) {
					Facet facet = facets[i];

					if (facet != null && facet.getValues() != null) {

						// There can be maximum 3 sub type of filter selected
						int selectedFilterLength = (facet.getValues().length > TrackingConstants.MAX_FACET_TRACKING_VALUE) ? TrackingConstants.MAX_FACET_TRACKING_VALUE : facet.getValues().length;
						int currentSelectedFilter = 0;
						// All values are scanned, but only the first selectedFilterLength selected
						// ones are recorded, under FILTER_VALUE[i][0], then [1] and so on. The
						// facet name is written only when at least one of its values is selected.
						for (int j = 0; j < facet.getValues().length; j++) {
							FacetValue value = facet.getValues()[j];

							if (currentSelectedFilter < selectedFilterLength && value.isSelected()) {
								infoData.put(TrackingConstants.FILTER_TYPE[i], facet.getName());
								infoData.put(TrackingConstants.FILTER_VALUE[i][currentSelectedFilter], value.getName());
								currentSelectedFilter++;
							}
						}
					}
				}
			}
			String actionName = "product list:use filter";
			Analytics.trackAction(actionName, infoData);
		}
	}

	/**
	 * Sends the add-to-list action with the product string for the given quantity and events
	 * "event24, event36". fromListPage chooses between the list-page keys and the product-detail
	 * keys. product must be non-null because its categories are read.
	 */
	public static void trackLinkAddToList(Context context, String articleId, Product product, boolean fromListPage, int quantity) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.put("&&products", getProductVariableFromProduct(product, quantity));
			ProductCategory[] allCategories = product.getCategories();
			String category = null;
			String subCategory = null;
			if (allCategories != null) {
				if (allCategories.length > 0) {
					category = allCategories[allCategories.length - 1].getCategoryName().toString().toLowerCase();
					infoData.put("digitalData.page.category.primaryCategory", category);
				}
				if (allCategories.length > 1) {
					subCategory = allCategories[allCategories.length - 2].getCategoryName().toString().toLowerCase();
					infoData.put("digitalData.page.category.subCategory1", subCategory);
				}
			}
			infoData.put("&&events", "event24, event36");

			if (fromListPage) {

				infoData.put("digitalData.page.attributes.addCardLocation", "list pages");
				infoData.put("digitalData.page.category.pageType", "list pages");
				infoData.put("digitalData.page.pageInfo.pageID", "product list");
			} else {
				infoData.put("digitalData.page.attributes.addCardLocation", "product details page");
				infoData.put("digitalData.page.category.pageType", "product details screen");
				infoData.put("digitalData.page.pageInfo.pageID", "product details");
			}
			String actionName = "add product to list";
			Analytics.trackAction(actionName, infoData);
		}
	}

	/**
	 * Returns without sending when product is null. subCategory2, taken from the third-to-last
	 * category, is added only on the product-detail path. scOpen is added when getIsCartEmptry
	 * reports an empty cart.
	 */
	public static void trackLinkAddToCart(Context context, boolean fromListPage, Product product, int quantity) {

		if (product != null && isTrackingEnabled(context)) {
			boolean isFirstAddToCart = getIsCartEmptry(context);
			HashMap<String, Object> infoData = new HashMap<>();
			ProductCategory[] allCategories = product.getCategories();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			if (allCategories != null) {
				if (allCategories.length > 0) {
					infoData.put("digitalData.page.category.primaryCategory", allCategories[allCategories.length - 1].getCategoryName().toString().toLowerCase());
				}
				if (allCategories.length > 1) {
					infoData.put("digitalData.page.category.subCategory1", allCategories[allCategories.length - 2].getCategoryName().toString().toLowerCase());
				}
			}
			infoData.put("&&products", getProductVariableFromProduct(product, quantity));
			if (isFirstAddToCart) {
				infoData.put("&&events", "event36, scAdd, scOpen");
			} else {
				infoData.put("&&events", "event36, scAdd");
			}
			if (fromListPage) {
				infoData.put("digitalData.page.attributes.addCardLocation", "list pages");
				infoData.put("digitalData.page.category.pageType", "list pages");
				infoData.put("digitalData.page.pageInfo.pageID", "product list");
			} else {
				infoData.put("digitalData.page.attributes.addCardLocation", "product details page");
				infoData.put("digitalData.page.category.pageType", "product details screen");
				infoData.put("digitalData.page.pageInfo.pageID", "product details");

				if (allCategories != null && allCategories.length > 2) {
					infoData.put("digitalData.page.category.subCategory2", allCategories[allCategories.length - 3].getCategoryName().toString().toLowerCase());
				}
			}
			Analytics.trackAction("add product", infoData);
		}
	}

	/**
	 * Scanner
	 */
	public static void trackAddingProductFromScanner(Context context, String productId, String scannerStatus) {

		if (isTrackingEnabled(context)) {
		}
	}

	/**
	 * Sends a share action under the name the caller supplies, with up to two category levels
	 * taken from the end of the array. The orientation argument is not added to the payload.
	 */
	public static void trackSocialShareProduct(Context context, String actionName, Product product, String orientation) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.category.pageType", "product details page");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.pageInfo.pageID", "product details");
			ProductCategory[] allCategories = product.getCategories();
			if (allCategories != null) {
				if (allCategories.length > 0) {
					String category = allCategories[allCategories.length - 1].getCategoryName().toString().toLowerCase();
					infoData.put("digitalData.page.category.primaryCategory", category);
				}
				if (allCategories.length > 1) {
					String category = allCategories[allCategories.length - 2].getCategoryName().toString().toLowerCase();
					infoData.put("digitalData.page.category.subCategory1", category);
				}
			}
			infoData.put("&&products", ";" + product.getCode());
			Analytics.trackAction(actionName, infoData);
		}
	}

	/**
	 * Sends the scanner-opened action with only the site category and the scanner pageID.
	 */
	public static void trackOpenScanner(Context context) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.pageInfo.pageID", "scanner");
			String actionName = "scanner:open scanner";
			Analytics.trackAction(actionName, infoData);
		}
	}

	/**
	 * Reports a scan result as the "product found" or "product not found" action, depending on the
	 * flag.
	 */
	public static void trackScannerAction(Context context, boolean isProductFound) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = new HashMap<>();
			infoData.putAll(getCommonTrackingData(context));
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.pageInfo.pageID", "scanner");
			String actionName;
			if (isProductFound) {
				actionName = "scanner:product found";
			} else {
				actionName = "scanner:product not found";
			}
			Analytics.trackAction(actionName, infoData);
		}
	}

	/**
	 * Home
	 */

	public static void trackHomePage(Context context) {

		// Sends the home screen under the state name "homepage" with no pageID key.
		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = getCommonTrackingData(context);
			infoData.put("digitalData.page.category.pageType", "market:homepage");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.category.primaryCategory", "homepage");
			String actionName = "homepage";
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Sends the promotion click action, with the promotion name as internalCampaign.
	 */
	public static void trackPromotionSelected(Context context, String promotionName) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = getCommonTrackingData(context);
			infoData.put("digitalData.page.category.pageType", "market:homepage");
			infoData.put("digitalData.page.pageInfo.siteCategory", "market");
			infoData.put("digitalData.page.category.primaryCategory", "homepage");
			infoData.put("digitalData.page.pageInfo.pageID", "market:homepage");
			infoData.put("digitalData.page.attributes.internalCampaign", promotionName);

			String actionName = "click on promotion";
			Analytics.trackAction(actionName, infoData);
		}
	}

	/**
	 * Store locator
	 */

	public static void trackStoreFinderPage(Context context, boolean isBookStorePage) {

		// The same label fills pageType, siteCategory and primaryCategory. It is "collection
		// point" for the booking variant and "store locator" otherwise, but the state name is
		// "store locator" in both cases.
		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = getCommonTrackingData(context);
			String screenName;
			if (isBookStorePage) {
				screenName = "collection point";
			} else {
				screenName = "store locator";
			}
			infoData.put("digitalData.page.category.pageType", screenName);
			infoData.put("digitalData.page.pageInfo.siteCategory", screenName);
			infoData.put("digitalData.page.category.primaryCategory", screenName);
			Analytics.trackState("store locator", infoData);
		}
	}

	/**
	 * State name is app:<page>. shopSearchInfo must be non-null; its page is also sent as pageID,
	 * and its query and count are sent as given with event80.
	 */
	public static void trackShopSearchResult(Context context, ShopSearchInfo shopSearchInfo) {

		if (isTrackingEnabled(context)) {
			String actionName = buildStateName("app", shopSearchInfo.page);
			HashMap<String, Object> infoData = getCommonTrackingData(context);
			infoData.put("digitalData.page.category.pageType", "store locator");
			infoData.put("&&events", "event80");
			infoData.put("digitalData.page.pageInfo.siteCategory", "store locator");
			infoData.put("digitalData.page.category.primaryCategory", "store locator");
			infoData.put("digitalData.page.pageInfo.pageID", shopSearchInfo.page);
			infoData.put("digitalData.page.pageInfo.searchType", "shop");
			infoData.put("digitalData.page.pageInfo.storeSearchTerm", shopSearchInfo.query);
			infoData.put("digitalData.page.pageInfo.storeSearchResults", shopSearchInfo.count);
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Action sent after a shop search result is chosen, with event81 and the term and count passed
	 * in.
	 */
	public static void trackClickOnShopSearchResult(Context context, String searchQuery, int searchCount) {

		if (isTrackingEnabled(context)) {
			HashMap<String, Object> infoData = getCommonTrackingData(context);
			infoData.put("&&events", "event81");
			infoData.put("digitalData.page.category.pageType", "store locator");
			infoData.put("digitalData.page.pageInfo.siteCategory", "store locator");
			infoData.put("digitalData.page.category.primaryCategory", "store locator");
			infoData.put("digitalData.page.pageInfo.pageID", "store locator");
			infoData.put("digitalData.page.pageInfo.searchType", "shop");
			infoData.put("digitalData.page.pageInfo.storeSearchTerm", searchQuery);
			infoData.put("digitalData.page.pageInfo.storeSearchResults", searchCount);
			Analytics.trackAction("successful shop search", infoData);
		}
	}

	/**
	 * Sends the store details state under app:store locator:store details, with the store id as
	 * storeID.
	 */
	public static void trackStoreDetailsOpen(Context context, String storeId) {

		if (isTrackingEnabled(context)) {
			String actionName = buildStateName("app", "store locator", "store details");
			HashMap<String, Object> infoData = getCommonTrackingData(context);
			infoData.put("digitalData.page.category.pageType", "store details");
			infoData.put("digitalData.page.pageInfo.siteCategory", "store details");
			infoData.put("digitalData.page.category.primaryCategory", "store details");

			infoData.put("digitalData.page.pageInfo.pageID", "store details");
			infoData.put("digitalData.transaction.storeID", storeId);
			Analytics.trackState(actionName, infoData);
		}
	}

	/**
	 * Joins the segments with colons, so ("app", "myaccount", "MyList") gives
	 * app:myaccount:MyList.
	 */
	private static String buildStateName(String... names) {

		return TextUtils.join(":", names);
	}

	/**
	 * Splits the stored full name path of a category code on "/" and maps its first three levels.
	 * "A/B/C/D" gives top_category A, category B and sub_category C, and D is dropped. A null code
	 * returns an empty map without touching the database model.
	 */
	private static HashMap<String, String> getFullPathCategory(String categoryCode, Context context) {

		HashMap<String, String> categoriesHashMap = new HashMap<>();
		if (categoryCode != null) {
			DatabaseModel databaseModel = ((BaseDelhaizeApplication) context.getApplicationContext()).getModel(DatabaseModel.class);
			String fullCategoryPath = databaseModel.getFullCategoryNamePath(categoryCode);

			List<String> fullPathCategories = new ArrayList<>(Arrays.asList(fullCategoryPath.split(DASH_SEPARATOR)));
			if (fullPathCategories.size() >= 1) {
				categoriesHashMap.put(TOP_CATEGORY, fullPathCategories.get(0));
			}
			if (fullPathCategories.size() >= 2) {
				categoriesHashMap.put(CATEGORY, fullPathCategories.get(1));
			}
			if (fullPathCategories.size() >= 3) {
				categoriesHashMap.put(SUB_CATEGORY, fullPathCategories.get(2));
			}
		}
		return categoriesHashMap;
	}

	/**
	 * Decides between Pics and NoPics in the product string: only a non-null, non-empty images
	 * array counts.
	 */
	private static boolean hasPictures(Product product) {

		return product.getImages() != null && product.getImages().length > 0;
	}

	/**
	 * Decides whether the product string lists promotion types; a null or empty promotions array
	 * means noDiscount.
	 */
	private static boolean hasPromotions(Product product) {

		return product.getPotentialPromotions() != null && product.getPotentialPromotions().length > 0;
	}

	/**
	 * Returns true when either the client cart or the server cart is empty, which is when the add
	 * actions include scOpen. The context is cast straight to the application class, so it must be
	 * that instance.
	 */
	private static boolean getIsCartEmptry(Context context) {

		CartModel cartModel = ((BaseDelhaizeApplication) context).getModel(CartModel.class);
		return cartModel.getClientCart().isEmpty() || cartModel.getServerCart().isEmpty();
	}

	/**
	 * Joins the non-null, non-blank strings with the separator, prefixes "app:" and lowercases the
	 * result. ("/", "Fruit", " ", null, "Apples") gives "app:fruit/apples". If no string
	 * qualifies, the result is "".
	 */
	private static String formatCategoryString(String separator, String... strings) {

		String stringTest = "";
		for (String string : strings) {
			if (string != null) {
				if (string.trim().isEmpty()) {
					continue;
				} else {
					if (stringTest.isEmpty()) {
						stringTest = string;
					} else {
						stringTest += separator + string;
					}
				}
			}
		}
		if (!TextUtils.isEmpty(stringTest)) {
			stringTest = "app:" + stringTest;
		}
		return stringTest.toLowerCase();
	}

	/**
	 * Returns "" when the application has no UserModel; otherwise it returns "logged in" or
	 * "logged out".
	 */
	private static String getLoginStatus(Context context) {

		UserModel userModel = ((BaseDelhaizeApplication) context).getModel(UserModel.class);
		if (userModel == null) {
			return "";
		}
		boolean isLoggedIn = userModel.isLoggedIn();

		return isLoggedIn ? "logged in" : "logged out";
	}

	/**
	 * Only the exact, case-sensitive value "Company" maps to business; every other non-null value
	 * maps to private.
	 */
	private static String getCustomerTypeFromRegistration(String isBusiness) {

		if (isBusiness.equals("Company")) {
			return "business";
		} else {
			return "private";
		}
	}

	/**
	 * Returns "" when there is no model or no retrieved user yet; otherwise it returns business or
	 * private from the user's flag.
	 */
	private static String getCustomerType(Context context) {

		UserModel userModel = ((BaseDelhaizeApplication) context).getModel(UserModel.class);
		if (userModel == null || userModel.getRetrievedUser() == null) {
			return "";
		}
		boolean isBusiness = userModel.getRetrievedUser().isBusiness();
		if (isBusiness) {
			return "business";
		}
		return "private";
	}

	/**
	 * Returns "" without a model or client cart. A dispatch type of exactly "HOME_DELIVERY" maps
	 * to home delivery, and anything else, including null, maps to pick-up.
	 */
	private static String getDeliveryMode(Context context) {

		CartModel cartmodel = ((BaseDelhaizeApplication) context).getModel(CartModel.class);
		if (cartmodel == null || cartmodel.getClientCart() == null) {
			return "";
		}
		boolean isHomedelivery = "HOME_DELIVERY".equals(cartmodel.getClientCart().getDispatchType());
		return isHomedelivery ? "home delivery" : "pick-up";
	}

	/**
	 * Builds one product entry: ";code;;;event36=qty;eVar24=promos|eVar25=pics". Code 123,
	 * quantity 2, images present and promotion types A and B give
	 * ";123;;;event36=2;eVar24=A|B|eVar25=Pics". A null product gives "".
	 */
	private static String getProductVariableFromProduct(Product product, int quantity) {

		String productVar;
		if (product == null) {
			productVar = "";
		} else {
			productVar = ";" + product.getCode() + ";;;" + "event36=" + quantity;
			String isImageAvailable = "NoPics";
			if (hasPictures(product)) {
				isImageAvailable = "Pics";
			}
			String promotionType = "noDiscount";
			if (hasPromotions(product)) {
				Promotion[] promotions = product.getPotentialPromotions();
				promotionType = "";
				for (Promotion promotion : promotions) {
					if (!Utils.isEmpty(promotion.getPromotionType()))
						promotionType += promotion.getPromotionType() + "|";
				}
				// Removes the one trailing pipe left by the loop. If no promotion has a type, the
				// string stays empty and the entry reads "eVar24=|eVar25=...".
				if (promotionType.contains("|") && promotionType.lastIndexOf("|") == promotionType.length() - 1)
					promotionType = promotionType.substring(0, promotionType.lastIndexOf("|"));
			}

			productVar += ";" + "eVar24=" + promotionType + "|" + "eVar25=" + isImageAvailable;
		}
		return productVar;
	}

	/**
	 * Returns a new map on every call, so callers may change it freely. The values come from the
	 * user, cart and preference helpers. profileID can be null when no user has been retrieved
	 * yet.
	 */
	private static HashMap<String, Object> getCommonTrackingData(Context context) {

		HashMap<String, Object> commonData = new HashMap<>();
		if (DelhaizeModule.hasMyPlusCard(context)) {
			// The card status key is present only where hasMyPlusCard is true for this context. It
			// then depends on whether a card number is stored in the plus card preferences.
			commonData.put("digitalData.user.profile.attributes.plusCardStatus", hasPlusCardNumber() ? "loyalty member" : "not loyalty member");
		}
		commonData.put("digitalData.user.profile.attributes.loginStatus", getLoginStatus(context));
		commonData.put("digitalData.page.pageInfo.language", Utils.getLanguageUsed(context));
		commonData.put("digitalData.page.pageInfo.digitalChannel", context.getString(R.string.omniture_digital_channel));
		commonData.put("digitalData.user.profile.profileInfo.profileID", getProfileID());
		commonData.put("digitalData.user.profile.attributes.customerType", getCustomerType(context));
		commonData.put("digitalData.user.profile.pushNotificationPref", DeviceUtils.getNotificationPrefsType(context));
		return commonData;
	}

	/**
	 * Common data with the myaccount/orders page keys added on top, used by the previous-order and
	 * cancel/amend methods.
	 */
	private static HashMap<String, Object> getCommonTrackingDataForPreviousOrders(Context context) {

		HashMap<String, Object> commonData = getCommonTrackingData(context);
		if (DelhaizeModule.hasMyPlusCard(context)) {
			commonData.put("digitalData.user.profile.attributes.plusCardStatus", hasPlusCardNumber() ? "loyalty member" : "not loyalty member");
		}
		commonData.put("digitalData.page.category.pageType", "myaccount");
		commonData.put("digitalData.page.pageInfo.siteCategory", "myaccount");
		commonData.put("digitalData.page.category.primaryCategory", "myaccount");
		commonData.put("digitalData.page.pageInfo.pageID", "orders");
		return commonData;
	}

	/**
	 * Null or no codes gives "no newsletter" and exactly two gives "both newsletters". Otherwise
	 * only the first code is used: DELHAIZE_DIRECT and MY_DELHAIZE are renamed, and any other code
	 * passes through as is.
	 */
	private static String getNewslettersFromString(String[] values) {

		String newslettersList;
		if (values == null || values.length == 0) {
			newslettersList = "no newsletter";
		} else if (values.length == 2) {
			newslettersList = "both newsletters";
		} else {
			//Only 1 should be here
			newslettersList = values[0];
			if (newslettersList.equals("DELHAIZE_DIRECT")) {
				newslettersList = "Delhaize_direct";
			} else if (newslettersList.equals("MY_DELHAIZE")) {
				newslettersList = "my_delhaize";
			}
		}
		return newslettersList;
	}

	/**
	 * Reads the stored card number through the application singleton; a null or empty value means
	 * no card.
	 */
	private static boolean hasPlusCardNumber() {

		String plusCardNumber = PlusCardSharedPrefs.getPlusCardNumber(BaseDelhaizeApplication.getInstance());
		return !TextUtils.isEmpty(plusCardNumber);
	}

	/**
	 * Reads the customer id from the retrieved user, or returns null before a user is loaded. It
	 * assumes the UserModel exists.
	 */
	private static String getProfileID() {

		UserModel userModel = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
		User user = userModel.getRetrievedUser();
		return (user != null) ? user.getCustomerId() : null;
	}

	/**
	 * Collects the codes of the subscribed entries in array order; an array with none subscribed
	 * gives an empty array.
	 */
	private static String[] getActiveSubscriptionsCodes(ShortSubscription[] subscriptions) {

		List<String> toTrackSubs = new ArrayList<String>();
		for (ShortSubscription subscription : subscriptions) {
			if (subscription.isSubscribed())
				toTrackSubs.add(subscription.getCode());
		}
		return toTrackSubs.toArray(new String[toTrackSubs.size()]);
	}
}
