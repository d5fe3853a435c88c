/*
 * Dumps a cart's state to logcat. It writes a header with the action and the two entry counts,
 * then the grocery slot and the selected pick-up store, then each available and each unavailable
 * entry. A null cart logs nothing, and each private helper repeats that null check.
 */
package com.jalvirix.delhaize.common.utils;

import android.content.Context;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.GrocerySlot;

public class LogUtils {

    private LogUtils() {
        throw new AssertionError();
    }

    public static void logCart(String tag, String cartAction, Cart cart, Context context) {

        if (cart != null) {
            // -1 marks a null array in the header, separating it from an empty array, which logs
            // 0. For example, null entries and three unavailable ones give "ADD | -1 | 3" for
            // action ADD.
            int entriesLength = -1;
            int unavailableEntriesLength = -1;

            if (cart.getEntries() != null) {
                entriesLength = cart.getEntries().length;
            }

            if (cart.getUnavailableAndPartiallyInStockEntries() != null) {
                unavailableEntriesLength = cart.getUnavailableAndPartiallyInStockEntries().length;
            }
            Log.i(tag, "==================================================================");
            Log.i(tag, cartAction + " | " + entriesLength + " | " + unavailableEntriesLength);
            Log.i(tag, "==================================================================");

            // Slot first, then entries, then unavailable entries, all framed between the separator
            // lines.
            logGrocerySlot(tag, cart, context);

            logCartEntries(tag, cart);

            logCartUnavailableEntries(tag, cart);

            Log.i(tag, "==================================================================");
            Log.i(tag, "==================================================================");
        }
    }

    private static void logGrocerySlot(String tag, Cart cart, Context context) {

        if (cart != null) {
            GrocerySlot grocerySlot = cart.getGrocerySlot();
            if (grocerySlot == null) {
                Log.i(tag, "Grocery slot is null");
            } else {
                Log.i(tag, "Grocery slot store = " + grocerySlot.getCollectionPointName() + " | " +
                        grocerySlot.getCollectionPointCode());
                Log.i(tag, "Grocery slot date = " + grocerySlot.getDateFmt() + " | " +
                        grocerySlot.getSlotTimeRangeFmt());
            }

            // Reads the store model held by the application, so the context must belong to
            // BaseDelhaizeApplication.
            StoreModel storeModel = (StoreModel) ((BaseDelhaizeApplication)context.getApplicationContext()).getModel(StoreModel.class);
            storeModel.getSelectedPickUpStoreId();

            Log.i(tag, "Slot code from StoreModel = " + storeModel.getSelectedPickUpStoreId());
        }
    }

    private static void logCartEntries(String tag, Cart cart) {
        if (cart != null) {
            CartEntry[] entries = cart.getEntries();
            if (entries == null) {
                // Available entries log at debug level, while unavailable ones below log at error
                // level.
                Log.d(tag, "entries is null");
            } else {
                Log.d(tag, "entries length = " + entries.length);
                for (int i = 0; i < entries.length; i++) {
                    // Each line shows the index, product code and product name, for example
                    // "entries[0] = 123 | Milk".
                    Log.d(tag, "entries[" + i + "] = " + entries[i].getProduct().getCode() +
                            " | " + entries[i].getProduct().getName());
                }
            }
        }
    }

    private static void logCartUnavailableEntries(String tag, Cart cart) {
        if (cart != null) {
            CartEntry[] unavailableEntries = cart.getUnavailableAndPartiallyInStockEntries();
            if (unavailableEntries == null) {
                Log.e(tag, "unavailableEntries is null");
            } else {
                // Logged even when the array is empty, giving a length of 0 and no entry lines.
                Log.e(tag, "unavailableEntries length = " + unavailableEntries.length);
                for (int i = 0; i < unavailableEntries.length; i++) {
                    Log.e(tag, "unavailableEntries[" + i + "] = " + unavailableEntries[i].getProduct().getCode() +
                            " | " + unavailableEntries[i].getProduct().getName());
                }
            }
        }
    }

}
