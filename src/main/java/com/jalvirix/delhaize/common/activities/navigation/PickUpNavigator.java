/*
 * Routes the pick-up "book a slot" entry to one of three flows, based on whether a pick-up store
 * name is stored in StoreModel and whether the client cart in CartModel already has a grocery
 * slot. bookSlotJourney reads both models from the application and picks a private helper. Each
 * helper then branches on whether from equals FROM_CHECKOUT. The helpers that open store or slot
 * screens use StoreNavUtils builders, so the extras those builders set drive the later
 * StoreNavUtils.navigateBack handling.
 */
package com.jalvirix.delhaize.common.activities.navigation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.activities.CheckoutActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;

public class PickUpNavigator implements Navigator {
    @Override
    public void bookSlotJourney(Activity contextActivity, int from) {
        StoreModel storeModel = ((BaseDelhaizeApplication) contextActivity.getApplicationContext()).getModel(StoreModel.class);
        CartModel cartModel = ((BaseDelhaizeApplication) contextActivity.getApplicationContext()).getModel(CartModel.class);
        String storeName = storeModel.getSelectedPickUpStoreName();
        String storeCode = storeModel.getSelectedPickUpStoreId();

        // A store counts as chosen from its name alone; storeCode is passed on without being
        // checked.
        boolean hasStore = !TextUtils.isEmpty(storeName);

        if (hasStore) {
            // The cart's slot is looked at only once a store exists, so with no store name the
            // slot state never affects the route.
            GrocerySlot slot = cartModel.getClientCart().getGrocerySlot();
            boolean hasSlot = slot != null;
            if (hasSlot) {
                bookSlotSelectedJourney(contextActivity, from);
            } else {
                bookSlotStoreBookedJourney(contextActivity, from, storeName, storeCode);
            }
        } else {
            bookSlotNothingBookedJourney(contextActivity, from);
        }
    }

    /**
     * No store yet. From checkout, the store list opens for a result, flagged to continue to
     * checkout. Otherwise the store picker starts and the caller finishes, so no result comes back
     * to it.
     */
    private void bookSlotNothingBookedJourney(Activity contextActivity, int from) {
        if (from == FROM_CHECKOUT) {
            Intent intent = StoreNavUtils.checkoutWithNoStoreSelected(contextActivity);
            contextActivity.startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
        } else {
            Intent intentBookSlot = StoreNavUtils.pickStoreAndSlot(contextActivity,
                    StoreListActivity.LIST_TYPE_BOOK_SLOT);
            contextActivity.startActivity(intentBookSlot);
            contextActivity.finish();

        }
    }

    /**
     * Store chosen but no slot. Both branches open BookSlotActivity for a result with the stored
     * code and name. The checkout variant marks the basket as its source and sets
     * PROCEED_TO_CHECKOUT, so back navigation can go on to checkout.
     */
    private void bookSlotStoreBookedJourney(Activity contextActivity, int from, String storeName, String storeCode) {
        if (from == FROM_CHECKOUT) {
            Intent intent = StoreNavUtils.checkoutWithNoSlotBooked(contextActivity, storeCode, storeName);
            contextActivity.startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
        } else {
            Intent intent = StoreNavUtils.bookSlot(contextActivity, storeCode, storeName);
            contextActivity.startActivityForResult(intent, StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS);
        }
    }

    /**
     * A slot is already booked. From checkout, a fresh CheckoutActivity replaces the caller.
     * Otherwise the caller returns RESULT_OK with a login-complete message extra to whoever
     * started it.
     */
    private void bookSlotSelectedJourney(Activity contextActivity, int from) {
        if (from == FROM_CHECKOUT) {
            contextActivity.startActivity(new Intent(contextActivity, CheckoutActivity.class));
            contextActivity.finish();

        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("com.jalvirix.delhaize.common.models.user.MESSAGE_LOGIN",
                    "com.jalvirix.delhaize.common.models.user.MESSAGE_LOGIN_COMPLETE");
            contextActivity.setResult(Activity.RESULT_OK, returnIntent);
            contextActivity.finish();
        }
    }
}
