/*
 * Builds Intents for the store-list and slot-booking screens and decides what Back does inside
 * those flows. Each builder tags its Intent with ACTIVITY_SOURCE, the simple class name of the
 * flow's first screen, and ACTION_SOURCE, the entry point, and sometimes with PROCEED_TO_CHECKOUT.
 * navigateBack later reads these tags from the intent the current screen was started with and
 * compares them with the screen now shown. It then either finishes that screen with
 * RESULT_CODE_USE_NAV_UTILS, handing the intent back, or sets RESULT_CODE_USE_NAV_UTILS_END and
 * opens home, basket or checkout. For this to work, screens inside a flow have to carry the tags
 * forward; the bookSlot overload that takes previousIntent copies them.
 */
package com.jalvirix.delhaize.common.activities.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BasketActivity;
import com.jalvirix.delhaize.common.activities.BookSlotActivity;
import com.jalvirix.delhaize.common.activities.CheckoutActivity;
import com.jalvirix.delhaize.common.activities.FavouriteStoresActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.StoreDetailActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;

public class StoreNavUtils {
    private static final String TAG = StoreNavUtils.class.getSimpleName();

    /**
     * Extra key for the flow's entry point; its values are the SOURCE_* strings below, and
     * navigateBack branches on them.
     */
    public static final String ACTION_SOURCE = "action_source";

    /**
     * Extra key for the simple class name of the screen that started the flow; it is compared as a
     * string with the current activity's simple class name.
     */
    public static final String ACTIVITY_SOURCE = "activity_source";

    public static final String SOURCE_FROM_DEEP_LINKING = "source_from_deep_linking";

    public static final String SOURCE_FROM_BASKET = "source_from_basket";

    public static final String STORE_NAME = "store_name";

    public static final String STORE_CODE = "store_code";

    /**
     * Boolean extra. In basket and checkout-entry flows, when it is true, Back from a screen past
     * the first one opens CheckoutActivity.
     */
    public static final String PROCEED_TO_CHECKOUT = "proceed_to_checkout";

    /**
     * Boolean extra read by navigateBack, and also put on the HomeActivity intent when the flow
     * ends there.
     */
    public static final String HAS_UNAVAILABLE_PRODUCTS = "has_unavailable_products";

    public static final String SOURCE_FROM_CHECKOUT = "source_from_checkout";

    public static final String SOURCE_FROM_OTHER = "source_from_other";

    public static final int REQUEST_CODE_AGE_CONFIRMATION = 159;


    /**
     * Request code that PickUpNavigator passes to startActivityForResult when it opens these
     * flows.
     */
    public static final int REQUEST_CODE_USE_NAV_UTILS = 12345;

    public static final int REQUEST_CODE_USE_NAV_UTILS_LOGIN = 765;

    /**
     * Result set when a screen steps back within a flow; the launch intent, tags included, goes
     * back as result data.
     */
    public static final int RESULT_CODE_USE_NAV_UTILS = 12345;

    /**
     * Result set when the whole flow ends and a home, basket or checkout screen takes over.
     */
    public static final int RESULT_CODE_USE_NAV_UTILS_END = 123456;


    /**
     * Origin is BookSlotActivity and the source is "other". The basket and checkout variants below
     * overwrite ACTION_SOURCE, since putExtra with the same key replaces the earlier value.
     */
    public static Intent bookSlot(Context context, String storeId, String name) {
        Intent intent = new Intent(context, BookSlotActivity.class);
        intent.putExtra(ACTIVITY_SOURCE, BookSlotActivity.class.getSimpleName());
        intent.putExtra(ACTION_SOURCE, SOURCE_FROM_OTHER);
        intent.putExtra(STORE_CODE, storeId);
        intent.putExtra(STORE_NAME, name);
        return intent;
    }

    /**
     * Sets no source tags of its own. previousIntent's extras are copied after the store code and
     * name, so the caller's flow tags carry on, and any STORE_CODE or STORE_NAME in previousIntent
     * replaces the values passed here.
     */
    public static Intent bookSlot(Context context, String storeId, String name, Intent previousIntent) {
        Intent intent = new Intent(context, BookSlotActivity.class);
        intent.putExtra(STORE_CODE, storeId);
        intent.putExtra(STORE_NAME, name);
        if (previousIntent.getExtras() != null) {
            intent.putExtras(previousIntent.getExtras());
        }
        return intent;
    }

    public static Intent bookSlotFromBasket(Context context, String storeId, String name) {
        Intent intent = bookSlot(context, storeId, name);
        intent.putExtra(ACTION_SOURCE, SOURCE_FROM_BASKET);
        return intent;
    }

    public static Intent bookSlotFromCheckout(Context context, String storeId, String name) {
        Intent intent = bookSlot(context, storeId, name);
        intent.putExtra(ACTION_SOURCE, SOURCE_FROM_CHECKOUT);
        return intent;
    }

    /**
     * type goes under the store-finder-type key; every caller shown here passes
     * StoreListActivity.LIST_TYPE_BOOK_SLOT.
     */
    public static Intent pickStoreAndSlot(Context context, int type) {
        // The origin is StoreListActivity, so navigateBack treats the store list as the flow's
        // first screen.
        Intent intent = new Intent(context, StoreListActivity.class);
        intent.putExtra(ACTIVITY_SOURCE, StoreListActivity.class.getSimpleName());
        intent.putExtra(ACTION_SOURCE, SOURCE_FROM_OTHER);
        // This literal key carries the list type; it is not one of the constants above.
        intent.putExtra("com.jalvirix.delhaize.INTENT_BOOK_SLOT_STORE_FINDER_TYPE", type);
        return intent;
    }

    /**
     * Tagged as coming from a deep link. navigateBack has no branch for SOURCE_FROM_DEEP_LINKING,
     * so Back on screens started with this intent does nothing there.
     */
    public static Intent pickStoreFromDeepLinking(Context context, int type) {
        Intent intent = new Intent(context, StoreListActivity.class);
        intent.putExtra(ACTIVITY_SOURCE, StoreListActivity.class.getSimpleName());
        intent.putExtra(ACTION_SOURCE, SOURCE_FROM_DEEP_LINKING);
        intent.putExtra("com.jalvirix.delhaize.INTENT_BOOK_SLOT_STORE_FINDER_TYPE", type);
        return intent;
    }

    public static Intent pickStoreAndSlotFromBasket(Context context) {
        Intent intent = pickStoreAndSlot(context, StoreListActivity.LIST_TYPE_BOOK_SLOT);
        intent.putExtra(ACTION_SOURCE, SOURCE_FROM_BASKET);
        return intent;
    }

    /**
     * Starts from the store list with the basket as source and checkout continuation switched on.
     * For example, Back on the list itself finishes it with RESULT_CODE_USE_NAV_UTILS, while Back
     * on a later screen that is not a book-slot, list or detail screen ends the flow and opens
     * checkout.
     */
    public static Intent checkoutWithNoStoreSelected(Context context) {
        Intent intent = pickStoreAndSlot(context, StoreListActivity.LIST_TYPE_BOOK_SLOT);
        intent.putExtra(ACTION_SOURCE, SOURCE_FROM_BASKET);
        intent.putExtra(PROCEED_TO_CHECKOUT, true);
        return intent;
    }

    /**
     * Same checkout continuation as above, but the flow's origin is BookSlotActivity because it
     * reuses the three-argument bookSlot.
     */
    public static Intent checkoutWithNoSlotBooked(Context context, String storeId, String name) {
        Intent intent = bookSlot(context, storeId, name);
        intent.putExtra(ACTION_SOURCE, SOURCE_FROM_BASKET);
        intent.putExtra(PROCEED_TO_CHECKOUT, true);
        return intent;
    }

    public static Intent pickStoreAndSlotFromCheckout(Context context) {
        Intent intent = pickStoreAndSlot(context, StoreListActivity.LIST_TYPE_BOOK_SLOT);
        intent.putExtra(ACTION_SOURCE, SOURCE_FROM_CHECKOUT);
        return intent;
    }

    /**
     * Executes back navigation rules based on different entry points.
     *
     * @param currentActivity    the current Activity for which user pressed Back.
     * @param intent             intent with which the current activity was launched.
     * @param hasUnavailableItem whether there is an unavailable item.
     */
    public static void navigateBack(Activity currentActivity, Intent intent, boolean hasUnavailableItem) {
        // putExtra changes the caller's intent and returns that same object, so the flag stays on
        // it after this call.
        navigateBack(currentActivity, intent.putExtra(HAS_UNAVAILABLE_PRODUCTS, hasUnavailableItem));

    }

    public static void navigateBack(Activity currentActivity, Intent intent) {
        // On a null activity or null intent, the call only logs and returns; nothing is finished.
        if (currentActivity == null) {
            Log.e(TAG, "Activity is null");
            return;
        }
        if (intent == null) {
            Log.e(TAG, "Intent is null");
            return;
        }

        String activitySource = intent.getStringExtra(ACTIVITY_SOURCE);
        String actionSource = intent.getStringExtra(ACTION_SOURCE);
        boolean hasUnavailableItem = intent.getBooleanExtra(HAS_UNAVAILABLE_PRODUCTS, false);
        boolean proceedToCheckout = intent.getBooleanExtra(PROCEED_TO_CHECKOUT, false);

        Log.d(TAG, "actionSource : " + actionSource);
        Log.d(TAG, "displayingActivity : " + currentActivity.getClass().getSimpleName());
        Log.d(TAG, "entryActivity : " + activitySource);
        Log.d(TAG, "hasUnavailableProducts : " + hasUnavailableItem);
        Log.d(TAG, "proceedToCheckout : " + proceedToCheckout);


        // A missing action source is checked before a missing activity source. An unknown action
        // source, such as the deep-link one, falls through. In all three cases the current
        // activity stays open.
        if (actionSource == null) {
            Log.e(TAG, "Launch source not specified");
        } else if (activitySource == null) {
            Log.e(TAG, "Activity source not specified");
        } else if (actionSource.equals(SOURCE_FROM_OTHER)) {
            navigateBackFromOther(currentActivity, activitySource, hasUnavailableItem, intent);
        } else if (actionSource.equals(SOURCE_FROM_BASKET)) {
            navigateBackFromBasket(currentActivity, activitySource, hasUnavailableItem, intent, proceedToCheckout);
        } else if (actionSource.equals(SOURCE_FROM_CHECKOUT)) {
            navigateBackFromCheckout(currentActivity, activitySource, hasUnavailableItem, intent);
        }
    }

    /**
     * Flows entered from "other". Two cases are handled: a flow started on the slot screen, and a
     * flow started on the store list or favourites, where only the slot and store-detail screens
     * step back. In a store-list or favourites flow, any other screen reacts only when an item is
     * unavailable; otherwise nothing happens.
     */
    private static void navigateBackFromOther(Activity currentActivity, String activitySource, boolean hasUnavailableItem, Intent intent) {
        String currentActivityName = currentActivity.getClass().getSimpleName();
        if (activitySource.equals(BookSlotActivity.class.getSimpleName())) {
            if (currentActivityName.equals(BookSlotActivity.class.getSimpleName())) {
                currentActivity.setResult(RESULT_CODE_USE_NAV_UTILS, intent);
                currentActivity.finish();
                if (hasUnavailableItem) {
                    // This resource flag chooses the destination: true goes to HomeActivity with
                    // the unavailable-products extra and ends the flow, false opens
                    // BasketActivity.
                    boolean hasBottomDrawer = currentActivity.getResources().getBoolean(R.bool.display_bottom_mini_basket);
                    if (hasBottomDrawer) {
                        Intent homeIntent = new Intent(currentActivity, HomeActivity.class);
                        homeIntent.putExtra(HAS_UNAVAILABLE_PRODUCTS, true);
                        currentActivity.startActivity(homeIntent);
                        currentActivity.setResult(RESULT_CODE_USE_NAV_UTILS_END);
                        currentActivity.finish();
                    } else {
                        // Here the basket opens on top, and the result code is not switched to the
                        // flow-end value, unlike the store-list branch below.
                        currentActivity.startActivity(new Intent(currentActivity, BasketActivity.class));
                    }
                }
            }
        } else if (activitySource.equals(StoreListActivity.class.getSimpleName()) || activitySource.equals(FavouriteStoresActivity.class.getSimpleName())) {
            if (currentActivityName.equals(BookSlotActivity.class.getSimpleName()) || currentActivityName.equals(StoreDetailActivity.class.getSimpleName())) {
                currentActivity.setResult(RESULT_CODE_USE_NAV_UTILS, intent);
                currentActivity.finish();
            } else if (hasUnavailableItem) {
                boolean hasBottomDrawer = currentActivity.getResources().getBoolean(R.bool.display_bottom_mini_basket);
                if (hasBottomDrawer) {
                    Intent homeIntent = new Intent(currentActivity, HomeActivity.class);
                    homeIntent.putExtra(HAS_UNAVAILABLE_PRODUCTS, true);
                    currentActivity.startActivity(homeIntent);
                    currentActivity.setResult(RESULT_CODE_USE_NAV_UTILS_END);
                    currentActivity.finish();
                } else {
                    currentActivity.startActivity(new Intent(currentActivity, BasketActivity.class));
                    currentActivity.setResult(RESULT_CODE_USE_NAV_UTILS_END);
                    currentActivity.finish();
                }
            }
        }
    }

    /**
     * Basket-entry flows. The starting screen steps back with RESULT_CODE_USE_NAV_UTILS; any other
     * screen reacts only when PROCEED_TO_CHECKOUT is set, ending the flow and opening checkout.
     * hasUnavailableItem plays no part in this branch.
     */
    private static void navigateBackFromBasket(Activity currentActivity, String activitySource, boolean hasUnavailableItem, Intent intent, boolean proceedToCheckout) {
        String currentActivityName = currentActivity.getClass().getSimpleName();
        if (activitySource.equals(BookSlotActivity.class.getSimpleName())) {
            if (currentActivityName.equals(BookSlotActivity.class.getSimpleName())) {
                currentActivity.setResult(RESULT_CODE_USE_NAV_UTILS, intent);
                currentActivity.finish();
            } else if (proceedToCheckout) {
                currentActivity.setResult(RESULT_CODE_USE_NAV_UTILS_END);
                currentActivity.finish();
                currentActivity.startActivity(new Intent(currentActivity, CheckoutActivity.class));
            }
        } else if (activitySource.equals(StoreListActivity.class.getSimpleName())) {
            // For a flow started on the store list, the list itself, the slot screen and the store
            // detail all step back instead of going to checkout.
            if (currentActivityName.equals(BookSlotActivity.class.getSimpleName()) || currentActivityName.equals(StoreListActivity.class.getSimpleName()) || currentActivityName.equals(StoreDetailActivity.class.getSimpleName())) {
                currentActivity.setResult(RESULT_CODE_USE_NAV_UTILS, intent);
                currentActivity.finish();
            } else if (proceedToCheckout) {
                currentActivity.setResult(RESULT_CODE_USE_NAV_UTILS_END);
                currentActivity.finish();
                currentActivity.startActivity(new Intent(currentActivity, CheckoutActivity.class));
            }
        }
    }

    /**
     * Checkout-entry flows. The starting screens step back as in the basket case. Elsewhere, an
     * unavailable item only opens BasketActivity on top, without finishing the current screen or
     * setting a result.
     */
    private static void navigateBackFromCheckout(Activity currentActivity, String activitySource, boolean hasUnavailableItem, Intent intent) {
        String currentActivityName = currentActivity.getClass().getSimpleName();
        if (activitySource.equals(BookSlotActivity.class.getSimpleName())) {
            if (currentActivityName.equals(BookSlotActivity.class.getSimpleName())) {
                currentActivity.setResult(RESULT_CODE_USE_NAV_UTILS, intent);
                currentActivity.finish();
            } else if (hasUnavailableItem) {
                currentActivity.startActivity(new Intent(currentActivity, BasketActivity.class));
            }
        } else if (activitySource.equals(StoreListActivity.class.getSimpleName())) {
            if (currentActivityName.equals(BookSlotActivity.class.getSimpleName()) || currentActivityName.equals(StoreListActivity.class.getSimpleName()) || currentActivityName.equals(StoreDetailActivity.class.getSimpleName())) {
                currentActivity.setResult(RESULT_CODE_USE_NAV_UTILS, intent);
                currentActivity.finish();
            } else if (hasUnavailableItem) {
                currentActivity.startActivity(new Intent(currentActivity, BasketActivity.class));
            }
        }
    }

}
